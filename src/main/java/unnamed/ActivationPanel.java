/*
 * Builds a wizard page of up to six mutually exclusive radio choices. The constructor picks, once,
 * which choices appear, which one is preselected and which message ids the page uses, based on
 * feature flags, the registration edition and the trial flag. refresh creates every component but
 * adds only those the chosen branch places in its FormLayout, and stores message ids in int
 * fields. refreshText later turns those ids into text, so refresh must have run first.
 * getNextPageId maps the selected radio to a page id, and onShow moves focus to the selected
 * choice.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.Calendar;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

final class ActivationPanel extends BasePanel
{
	private boolean trial;
	/**
	 * Integer.MIN_VALUE means no remaining-days count was computed. Only the flag 8 branch
	 * overwrites it, and refreshText tests for this value to choose between statusId and the
	 * day-count messages.
	 */
	private int daysLeft = Integer.MIN_VALUE;
	private JLabel titleLabel;
	protected JRadioButton firstRadio;
	private JRadioButton secondRadio;
	private JRadioButton thirdRadio;
	private JRadioButton fourthRadio;
	private JRadioButton fifthRadio;
	private JRadioButton sixthRadio;
	private JEditorPane linkPane;
	private JLabel noteLabel;
	private JLabel detailLabel;
	private JLabel footerLabel;
	private JEditorPane textPane;
	/**
	 * These message ids are assigned by refresh for the active branch and read by refreshText. Any
	 * field a branch does not assign keeps its default of 0 and is still passed to setText.
	 */
	private int titleId;
	private int bodyId;
	private int statusId;
	private int choiceId;
	private int hintId;
	private int groupId;
	private int footerId;



	ActivationPanel(final MainWindow2 wizard, final boolean trial)
	{
		super(wizard);
		// refresh runs here, before any refreshText call, because it creates the components and
		// sets the ids and daysLeft that refreshText reads.
		refresh(trial);
	}



	/**
	 * The flags are tested in order 2, 16, 8, so a later flag matters only when all earlier ones
	 * are off. Each branch preselects a radio that it also adds to the layout, and radios left out
	 * of a layout are never shown.
	 */
	private void refresh(final boolean isTrial)
	{
		this.trial = isTrial;

		this.firstRadio = new JRadioButton("", false);
		this.secondRadio = new JRadioButton("", false);
		this.thirdRadio = new JRadioButton("", false);
		this.fourthRadio = new JRadioButton("", false);
		this.fifthRadio = new JRadioButton("", false);
		this.sixthRadio = new JRadioButton("", false);
		this.firstRadio.setOpaque(false);
		this.secondRadio.setOpaque(false);
		this.thirdRadio.setOpaque(false);
		this.fourthRadio.setOpaque(false);
		this.fifthRadio.setOpaque(false);
		this.sixthRadio.setOpaque(false);

		// One ButtonGroup holds all six radios, so at most one is selected when onShow and
		// getNextPageId test them.
		final ButtonGroup rg = new ButtonGroup();
		rg.add(this.firstRadio);
		rg.add(this.secondRadio);
		rg.add(this.thirdRadio);
		rg.add(this.fourthRadio);
		rg.add(this.fifthRadio);
		rg.add(this.sixthRadio);

		this.titleLabel = new JLabel();
		this.detailLabel = new JLabel();
		this.noteLabel = new JLabel();

		this.textPane = new HelpPane(541);
		this.footerLabel = new JLabel();

		this.linkPane = new HelpPane(-2);
		// Activating a link in linkPane goes through HyperlinkHandler to page 6, which is the same
		// page id getNextPageId returns for fifthRadio.
		this.linkPane.addHyperlinkListener(new HyperlinkHandler(this));

		final CellConstraints cc = new CellConstraints();

		if (FeatureFlags.isEnabled(2))
		{
			this.sixthRadio.setSelected(true);

			if (FeatureFlags.registration.edition == 1)
			{
				this.titleId = 540;
				this.bodyId = 539;
				this.statusId = 538;
				this.choiceId = 537;
				this.hintId = 555;
				this.groupId = 543;
				this.footerId = 542;

				// In the row spec each p row holds a component and each 10dlu row is a gap. xyw(2,
				// r, 2) spans a radio over columns 2 and 3, while xy(3, r) indents its description
				// under it in column 3.
				final FormLayout layout = new FormLayout(
						"10dlu, 10dlu, p",
						"p, " + "10dlu, p, " + "10dlu, p, p, " +
						"10dlu, p, p, " + "10dlu, p, p, " + "10dlu, p, p");
				this.setLayout(layout);

				this.add(this.titleLabel, cc.xyw(2, 1, 2));
				this.add(this.firstRadio, cc.xyw(2, 3, 2));
				this.add(this.secondRadio, cc.xyw(2, 5, 2));
				this.add(this.detailLabel, cc.xy(3, 6));
				this.add(this.thirdRadio, cc.xyw(2, 8, 2));
				this.add(this.noteLabel, cc.xy(3, 9));
				this.add(this.fourthRadio, cc.xyw(2, 11, 2));
				this.add(this.textPane, cc.xy(3, 12));
				this.add(this.sixthRadio, cc.xyw(2, 14, 2));
				this.add(this.footerLabel, cc.xy(3, 15));
			}
			else
			{
				this.titleId = 560;
				this.bodyId = 558;
				// statusId becomes -1 when flag 8 is also on and 557 otherwise. In this branch
				// daysLeft is never computed, so refreshText always shows statusId.
				this.statusId = FeatureFlags.isEnabled(8) ? -1 : 557;
				this.groupId = 556;
				this.footerId = 555;

				final FormLayout layout = new FormLayout(
						"10dlu, 10dlu, p",
						"p, " + "10dlu, p, " + "10dlu, p, p, " +
						"10dlu, p, p, " + "10dlu, p, p, " + "10dlu, p, p");
				this.setLayout(layout);

				this.add(this.titleLabel, cc.xyw(2, 1, 2));
				this.add(this.firstRadio, cc.xyw(2, 3, 2));
				this.add(this.secondRadio, cc.xyw(2, 5, 2));
				this.add(this.detailLabel, cc.xy(3, 6));
				this.add(this.fourthRadio, cc.xyw(2, 8, 2));
				this.add(this.textPane, cc.xy(3, 9));
				this.add(this.fifthRadio, cc.xyw(2, 11, 2));
				this.add(this.linkPane, cc.xy(3, 12));
				this.add(this.sixthRadio, cc.xyw(2, 14, 2));
				this.add(this.footerLabel, cc.xy(3, 15));
			}
		}
		else if (FeatureFlags.isEnabled(16))
		{
			this.fifthRadio.setSelected(true);

			// Only 550 gets versionText as an argument in refreshText; 551 goes through the plain
			// id overload.
			this.titleId = FeatureFlags.isEnabled(8) ? 551 : 550;
			this.bodyId = 549;
			this.statusId = 548;
			this.choiceId = 545;
			this.hintId = 544;

			final FormLayout layout = new FormLayout(
					"10dlu," + "10dlu, p",
					"p, " + "10dlu, p, " + "10dlu, p, p, " +
					"10dlu, p, p, " + "10dlu, p, p, " + "10dlu, p, p");
			this.setLayout(layout);

			this.add(this.titleLabel, cc.xyw(2, 1, 2));
			this.add(this.firstRadio, cc.xyw(2, 3, 2));
			this.add(this.secondRadio, cc.xyw(2, 5, 2));
			this.add(this.detailLabel, cc.xy(3, 6));
			this.add(this.thirdRadio, cc.xyw(2, 8, 2));
			this.add(this.noteLabel, cc.xy(3, 9));
			this.add(this.fifthRadio, cc.xyw(2, 11, 2));
			this.add(this.linkPane, cc.xy(3, 12));
			this.add(this.sixthRadio, cc.xyw(2, 14, 2));
			this.add(this.footerLabel, cc.xy(3, 15));
		}
		else if (FeatureFlags.isEnabled(8))
		{
			this.secondRadio.setSelected(true);

			this.bodyId = 554;
			long now = System.currentTimeMillis();

			// Move to the last millisecond of today so that today counts as a remaining day.
			try
			{
				final Calendar cal = Calendar.getInstance(Locale.ENGLISH);
				cal.setLenient(true);
				cal.setTimeInMillis(now);
				cal.set(Calendar.MILLISECOND, 999);
				cal.set(Calendar.SECOND, 59);
				cal.set(Calendar.MINUTE, 59);
				cal.set(Calendar.HOUR_OF_DAY, 23);
				now = cal.getTimeInMillis();
			}
			catch (final Exception e)
			{
				// Ignore.
			}

			final long diff = FeatureFlags.expiry - now;
			// Integer division truncates toward zero, then one is added. An expiry 36 hours after
			// the end of today gives 1 + 1 = 2. An expiry earlier today gives a small negative
			// diff, which truncates to 0 and yields 1. An expiry at noon yesterday gives -1 + 1 =
			// 0.
			this.daysLeft = (int) (diff / 86400000) + 1;

			// This layout has no title row, so titleLabel is not shown even though refreshText
			// still sets its text.
			final FormLayout layout = new FormLayout(
					"10dlu," + "10dlu, p",
					"p, " + "10dlu, p, p, " + "10dlu, p, p, " + "10dlu, p, p");
			this.setLayout(layout);

			this.add(this.firstRadio, cc.xyw(2, 1, 2));
			this.add(this.secondRadio, cc.xyw(2, 3, 2));
			this.add(this.detailLabel, cc.xy(3, 4));
			this.add(this.fifthRadio, cc.xyw(2, 6, 2));
			this.add(this.linkPane, cc.xy(3, 7));
			this.add(this.sixthRadio, cc.xyw(2, 9, 2));
			this.add(this.footerLabel, cc.xy(3, 10));
		}
		else
		{
			if (FeatureFlags.registration.edition == 1)
			{
				this.secondRadio.setSelected(true);
				this.bodyId = 547;
				this.choiceId = 545;
				this.hintId = 544;
				this.groupId = 543;
				this.footerId = 542;

				final FormLayout layout = new FormLayout(
						"10dlu," + "10dlu, p",
						"p, " + "10dlu, p, " + "10dlu, p, p, " +
						"10dlu, p, p, " + "10dlu, p, p");
				this.setLayout(layout);

				// For a trial, row 1 stays empty and firstRadio is never shown; secondRadio is the
				// preselected choice either way.
				if (!this.trial)
					this.add(this.firstRadio, cc.xyw(2, 1, 2));

				this.add(this.secondRadio, cc.xyw(2, 3, 2));
				this.add(this.thirdRadio, cc.xyw(2, 5, 2));
				this.add(this.noteLabel, cc.xy(3, 6));
				this.add(this.fourthRadio, cc.xyw(2, 8, 2));
				this.add(this.textPane, cc.xy(3, 9));
				this.add(this.sixthRadio, cc.xyw(2, 11, 2));
				this.add(this.footerLabel, cc.xy(3, 12));
			}
			else
			{
				this.fourthRadio.setSelected(true);
				this.groupId = 566;
				this.footerId = 565;

				final FormLayout layout = new FormLayout("10dlu,10dlu, p",
						"p, p, " + "10dlu, p, p, " + "10dlu, p, p");
				this.setLayout(layout);

				this.add(this.fourthRadio, cc.xyw(2, 1, 2));
				this.add(this.textPane, cc.xy(3, 2));
				this.add(this.fifthRadio, cc.xyw(2, 4, 2));
				this.add(this.linkPane, cc.xy(3, 5));
				this.add(this.sixthRadio, cc.xyw(2, 7, 2));
				this.add(this.footerLabel, cc.xy(3, 8));
			}
		}
	}



	@Override
	public final void onShow()
	{
		// firstRadio and fifthRadio are not in this chain, so when either is selected, focus is
		// left where it is.
		if (this.secondRadio.isSelected())
			this.secondRadio.grabFocus();
		else if (this.thirdRadio.isSelected())
			this.thirdRadio.grabFocus();
		else if (this.fourthRadio.isSelected())
			this.fourthRadio.grabFocus();
		else if (this.sixthRadio.isSelected())
			this.sixthRadio.grabFocus();
	}



	@Override
	public final int getPageIndex()
	{
		return 3;
	}



	@Override
	public final int getNextPageId()
	{
		// firstRadio and secondRadio lead to the same page. The final -2 is returned only when no
		// radio is selected.
		if (this.firstRadio.isSelected() || this.secondRadio.isSelected())
			return 17;

		if (this.thirdRadio.isSelected())
			return 9;

		if (this.fourthRadio.isSelected())
			return 10;

		if (this.fifthRadio.isSelected())
			return 6;

		if (this.sixthRadio.isSelected())
			return 7;

		return -2;
	}



	@Override
	public final boolean isSkipAllowed()
	{
		// Skipping is allowed exactly when the panel was built for a trial.
		return this.trial;
	}



	@Override
	protected final void refreshText()
	{
		this.wizard.showStatus(-1, 567);

		// Titles 560 and 540 are formatted with the feature summary and 550 with the version text.
		// Every other id, including 551 and an unassigned 0, uses the plain id overload.
		if ((this.titleId == 560) || (this.titleId == 540))
			this.messages.setText(this.titleLabel, Messages.text(this.titleId, FeatureFlags.getSummary()), null);
		else if (this.titleId == 550)
			this.messages.setText(this.titleLabel, Messages.text(this.titleId, FeatureFlags.versionText), null);
		else
			this.messages.setText(this.titleLabel, this.titleId);

		this.messages.setText(this.firstRadio, 559);

		final String statusText;
		// If daysLeft is above 1, message 553 gets the count as text (5 becomes "5"). If it still
		// holds MIN_VALUE, statusId is used. A computed value of 1 or less, meaning today only or
		// already expired, uses 552.
		if (this.daysLeft > 1)
			statusText = Messages.text(553, Long.toString(this.daysLeft));
		else
			statusText = Messages.text(this.daysLeft == Integer.MIN_VALUE ? this.statusId : 552);

		final String bodyText = Messages.text(this.bodyId);
		// The same status text feeds secondRadio and detailLabel, so the radio and its description
		// always agree.
		this.messages.setText(this.secondRadio, bodyText, null, bodyText, statusText);

		this.messages.setText(this.detailLabel, statusText, null);
		this.messages.setText(this.thirdRadio, this.choiceId, this.hintId);
		this.messages.setText(this.noteLabel, this.hintId);
		this.messages.setText(this.fourthRadio, this.groupId);
		this.messages.setText(this.textPane, this.footerId);
		this.messages.setText(this.fifthRadio, 564);
		this.messages.setText(this.linkPane, 563);
		this.messages.setText(this.sixthRadio, 562, 561);
		this.messages.setText(this.footerLabel, 561);
	}
}
