package unnamed;

/**
 * A report request together with the response that was recorded for it, if any.
 */
public final class ResultItem extends ResultEntry {

	HttpResponse response;

	public ResultItem(LongValue entry, HttpResponse response) {
		super(entry);
		this.response = response;
	}
}
