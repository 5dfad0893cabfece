/*
 * Answers category queries by scanning a bundled resource file with a RecordVisitor. Every query
 * reads the whole file again, and read errors are swallowed, so callers get an empty Vector, a
 * blank FolderNode or partial text.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class CategoryStore {
   private String fileName;

   public CategoryStore(String fileName) {
      this.fileName = fileName;
   }

   /**
    * The first pass finds the category record, and a second pass loads the ids in its children.
    * The result has one slot per child, in the order of children, with null where no record
    * matched.
    */
   public final Vector loadItems(int categoryId) {
      Vector items = new Vector();

      try {
         RecordVisitor visitor = new RecordVisitor();
         visitor.startIdList(new int[]{categoryId}, new FolderNode());
         Utils.readResource(this.fileName, visitor);
         Vector found = visitor.results;
         if(found.size() == 1 && found.elementAt(0) != null) {
            // load the entries listed by the matching category
            visitor.startIdList(((FolderNode)found.elementAt(0)).children, new FolderNode());
            Utils.readResource(this.fileName, visitor);
            items = visitor.results;
         }
      } catch (Exception e) {
         ;
      }

      return items;
   }

   /**
    * Returns a new FolderNode, left unfilled when no record has this id.
    */
   public final FolderNode loadItem(int id) {
      FolderNode node = new FolderNode();

      try {
         RecordVisitor visitor = new RecordVisitor();
         visitor.startById(id, node);
         Utils.readResource(this.fileName, visitor);
      } catch (Exception e) {
         ;
      }

      return node;
   }

   /**
    * Each record adds one line of text.
    */
   public final String toString() {
      RecordVisitor visitor = new RecordVisitor();
      visitor.startText(new FolderNode());

      try {
         Utils.readResource(this.fileName, visitor);
      } catch (IOException e) {
         ;
      }

      return visitor.text();
   }
}
