/*
 * A named tree folder that holds the codes of its children. It is read from bytes through
 * ByteStream, copied deeply, and shown with one of two icons.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class FolderNode extends NamedValue implements ByteRecord, Copyable {

  public int[] children;

  private static Image folderImage;
  private static Image leafFolderImage;

  static {
    try {
      folderImage = Image.createImage("/Folder.png");
      leafFolderImage = Image.createImage("/LeafFolder.png");
    } catch (IOException ioException) {
      ioException.printStackTrace();
    }
  }

  public FolderNode() {
    code = -1;
    text = "undefined";
    children = new int[0];
  }

  /**
   * A fresh children array means changes to the copy never reach the source.
   */
  public void copyFrom(FolderNode folderNode) {
    this.code = folderNode.code;
    this.text = folderNode.text;
    this.children = new int[folderNode.children.length];
    for (int i = 0; i < folderNode.children.length; ++i)
      this.children[i] = folderNode.children[i];
  }

  /**
   * Layout: code as an int, text as a string, a short child count, then that many ints.
   */
  public void readFrom(byte[] bytes, int i) {
    ByteStream.buffer   = bytes;
    ByteStream.position = i;
    this.code = ByteStream.readInt();
    this.text = ByteStream.readString();
    int length = ByteStream.readShort();
    children = new int[length];
    for (int j = 0; j < length; ++j)
      children[j] = ByteStream.readInt();
  }

  public Object copy() {
    FolderNode folderNode = new FolderNode();
    folderNode.copyFrom(this);
    return folderNode;
  }

  public String toString() {
    return this.text;
  }
  public Image getIcon() {
    if (children.length > 0)
      return folderImage;
    return leafFolderImage;
  }
}
