package unnamed;

/**
 * A task records one request along with who asked for it, at what priority and whether to follow
 * links.
 */
public final class DownloadTask
{
	public DownloadTask(
		FetchRequest request, 
		String referrer, 
		Profile listener, 
		int priority, 
		boolean recursive) 
		{
			this.request = request;
			this.referrer = referrer;
			this.listener = listener;
			this.priority = priority;
			this.recursive = recursive;
		}
	  
		/**
		 * Hash and equality depend only on the request. Two tasks for one request are equal even
		 * when their referrer, listener, priority or recursion flag differ.
		 */
		public final int hashCode() 
		{
			return request.hashCode();
		}
		  
		public final boolean equals(Object o) 
		{
			if ((o instanceof DownloadTask)) 
			{
				return request.equals(((DownloadTask)o).request);
			}
			return false;
		}
		  
		public final String toString() 
		{
			return request.key;
		}
		  
		FetchRequest request;
		String referrer;
		Profile listener;
		int priority;
		boolean recursive;
}
