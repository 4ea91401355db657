package unnamed;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This process-wide queue holds pending downloads keyed by request key, and at most 10 worker
 * threads drain it.
 */
public final class TaskQueue 
{
	public final static TaskQueue instance = new TaskQueue();
	
	  private TaskQueue() 
	  {
	    tasks = new HashMap();
	    activeCount = 0;
	  }
	  
	  public final synchronized void enqueue(
	    Collection collection, 
	    String referrer, 
	    Profile listener, 
	    int priority, 
	    boolean recursive) 
	  {
	    FetchRequest request;
	    String key;
	    
	    for (Iterator i = collection.iterator(); i.hasNext(); ) 
	    {
	      request = (FetchRequest)i.next();
	      key = request.key;
	      
	      // The first task queued for a key wins. A later request with the same key is dropped,
	      // even if its priority, listener or recursion flag differ.
	      if ( !tasks.containsKey(key)) 
	      {
	        tasks.put(key, new DownloadTask(request, referrer, listener, priority, recursive));
	      }
	    }
	  }
	  
	  public final synchronized void cancel(String key) 
	  {
	    tasks.remove(key);
	  }
	  
	  /**
	   * A finishing worker passes -1 and a caller that only tops up passes 0. New workers start
	   * until 10 are counted as active or the map is empty.
	   */
	  protected final synchronized void dispatch(int delta) 
	  {
	    activeCount += delta;
	    
	    for (Iterator iterator = tasks.entrySet().iterator(); activeCount < 10; ) 
	    {
	      if ( iterator.hasNext()) 
	      {
	        try 
	        {
	          DownloadTask task = (DownloadTask)((Map.Entry) iterator.next()).getValue();
	          iterator.remove();
	          activeCount += 1;
	          new DownloadThread(task).start();
	        } 
	        catch (Exception ex) 
	        {
	        }
	      } 
	      else 
	      {
	        break;
	      }
	    }
	  }
	  
	  /**
	   * This removes and returns whichever entry the HashMap yields first, so order is not
	   * guaranteed. It returns null when the queue is empty.
	   */
	  protected final synchronized DownloadTask poll() 
	  {
	    DownloadTask task = null;
	    
	    for (Iterator iterator = tasks.entrySet().iterator(); iterator.hasNext(); ) 
	    {
	      try 
	      {
	        task = (DownloadTask)((Map.Entry) iterator.next()).getValue();
	        iterator.remove();
	      } 
	      catch (Exception ex) 
	      {
	      }
	      break;
	    }
	    return task;
	  }
	  
	  public HashMap tasks;
	  public int activeCount;
}
