package unnamed;

final class DownloadThread extends Thread 
{
  DownloadThread(DownloadTask task) 
  {
    task_ = task;
  }
  
  /**
   * One downloader handles this task and then keeps taking further tasks from the shared queue
   * until the queue is empty.
   */
  public final void run() 
  {
    new PageDownloader(task_).processTasks();
  }
  
  private DownloadTask task_;
}
