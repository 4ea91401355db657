package unnamed;

import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * What a run finds on a fetched web page: its links to other pages (the next level), its frames,
 * its style sheets (read for their url(...) references) and its embedded files (pendingTasks).
 */
public final class TaskResults extends CacheWriter {
    /** Style sheets of the page. */
    public final Collection<FetchRequest> newTasks = new LinkedHashSet<>();
    /** Links to other pages and files: a, area. */
    public final Collection<FetchRequest> links = new LinkedHashSet<>();
    /** Frames, fetched with the next level whatever the filters say. */
    public final Collection<FetchRequest> skipped = new LinkedHashSet<>();
    /** The links last shown in the link chooser. */
    private Map shown;
    /** The text ids of the former copy of a page, see {@link #process(MessageBody)}. */
    private int[] formerIds;

    public TaskResults() {
        super(null);
    }

    /**
     * Reads the page of url and sorts its references.
     */
    public final void process(final MessageBody body, final Url url, final Profile profile) {
        this.newTasks.clear();
        this.links.clear();
        this.skipped.clear();
        this.pendingTasks.clear();
        this.pageUrl = url;
        this.profile = profile;
        try {
            this.baseUrl = new URL(url.getFilePath());
        }
        catch (Exception e) {
            return;
        }
        if (!this.matches(body)) {
            return;
        }
        URL base = this.baseUrl;
        for (final HtmlNode node : this.nodes) {
            if (!(node instanceof HtmlStartTag)) {
                continue;
            }
            final HtmlStartTag tag = (HtmlStartTag) node;
            switch (tag.tagId) {
                case 4:
                    try {
                        base = new URL(base, tag.getAttribute("href").trim());
                    }
                    catch (Exception e) {
                    }
                    break;
                case 2:
                case 3:
                    this.add(this.links, base, tag.getAttribute("href"));
                    break;
                case 10:
                case 13:
                    this.add(this.skipped, base, tag.getAttribute("src"));
                    break;
                case 18:
                    final String rel = String.valueOf(tag.getAttribute("rel")).toLowerCase();
                    this.add(rel.contains("stylesheet") ? this.newTasks : this.pendingTasks, base, rel.contains("stylesheet") || rel.contains("icon") ? tag.getAttribute("href") : null);
                    break;
                case 5:
                    this.add(this.pendingTasks, base, tag.getAttribute("background"));
                    break;
                case 8:
                case 15:
                case 16:
                case 23:
                    this.add(this.pendingTasks, base, tag.getAttribute("src"));
                    break;
                default:
                    break;
            }
        }
    }

    private void add(final Collection<FetchRequest> target, final URL base, String ref) {
        if (ref == null || (ref = ref.trim().replace("&amp;", "&")).isEmpty() || ref.startsWith("#")) {
            return;
        }
        try {
            String spec = new URL(base, ref).toString();
            final int hash = spec.indexOf('#');
            final Url url = new Url(new DefaultUriEncoder().encode(hash == -1 ? spec : spec.substring(0, hash)));
            if (url.protocolType < 0 || url.protocolType > 2) {
                return;
            }
            final FetchRequest request = new FetchRequest(url, this.profile.directories, this.profile.pacScripts, this.profile.proxyRules, this.profile.ruleMode == 0 ? 1 : this.profile.ruleMode, this.profile.ruleGroups);
            request.resolve();
            if (!request.isExcluded()) {
                request.mapToFile();
                request.checkCache();
                target.add(request);
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Keeps the references until the next page is processed (the proxy's prefetcher drops its
     * pending links here).
     */
    @Override
    public final void finish() {
    }

    /**
     * Reads the former copy of a page, to be compared with the page processed next.
     *
     * @return whether the former copy could be read
     */
    public final boolean process(final MessageBody body) {
        final boolean read = this.matches(body);
        this.formerIds = read ? Arrays.copyOf(this.matchIds, this.matchCount) : null;
        return read;
    }

    /**
     * @return whether the text of the page processed last differs from the former copy
     */
    public final boolean hasChanges() {
        return this.formerIds == null || !Arrays.equals(this.formerIds, Arrays.copyOf(this.matchIds, this.matchCount));
    }

    /** Keeps the links shown in the link chooser. */
    public final void store(final Map tasks) {
        this.shown = tasks;
    }

    public final String getTitle() {
        return this.getText();
    }
}
