/*
 * Background thread that asks the owner fragment's message manager to download the selected
 * message with argument 2, off the thread that starts it.
 */
package unnamed;

public class MessageDownloadThread extends Thread {
  public final MessageDialogClickListener owner;

  public MessageDownloadThread(
    MessageDialogClickListener owner)
  {
    super();
    this.owner = owner;
  }
  @Override
  public void run(){
    this.owner.fragment.mHMessageManager.downloadSelectedMessage(2);
  }

}
