package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * The prefetch statistics of the main window: a graph of the queued downloads over the last
 * minute, with the queue, the running downloads and the bytes received in its tooltip. mode 1
 * (prefetch reset) starts the graph anew.
 */
final class StatisticsPanel extends JComponent implements ActionListener {

	int mode;

	private final int[] samples = new int[60];

	private int count;

	StatisticsPanel() {
		setPreferredSize(new Dimension(62, 32));
		new Timer(1000, this).start();
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		if (this.mode == 1) {
			Arrays.fill(this.samples, 0);
			this.count = 0;
			this.mode = 0;
		}
		final TaskQueue queue = TaskQueue.instance;
		final int queued = queue.tasks.size();
		System.arraycopy(this.samples, 1, this.samples, 0, this.samples.length - 1);
		this.samples[this.samples.length - 1] = queued;
		this.count = Math.min(this.samples.length, this.count + 1);
		setToolTipText(queued + " / " + queue.activeCount + " / " + Config2.instance.rules.byteCount / 1024 + " KB");
		repaint();
	}

	@Override
	protected final void paintComponent(final Graphics g) {
		final int w = getWidth() - 2;
		final int h = getHeight() - 2;
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w + 1, h + 1);
		g.setColor(Color.GRAY);
		g.drawRect(0, 0, w + 1, h + 1);
		int max = 1;
		for (final int s : this.samples) {
			max = Math.max(max, s);
		}
		g.setColor(MainFrame.LEFT_LOG_COLOR);
		for (int i = 0; i < this.count && i < w; i++) {
			final int s = this.samples[this.samples.length - 1 - i];
			final int bar = s * h / max;
			g.drawLine(w - i, h + 1 - bar, w - i, h);
		}
	}
}
