/*
 * Gives tables a base screen. It builds a TableView, makes it the canvas's renderer and key
 * handler, and registers itself as the row painter, cell painter and selection listener.
 * Subclasses can override those three empty methods to fill rows and react to selection. The Back
 * command pops the navigator.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class TableScreen extends BaseCanvas implements Painter, RowPainter, ItemSelectListener, CommandListener {
    
    public TableView table;
    public Command selectCommand;
    public DataModel model;
    
    public TableScreen( String title, DataModel model ) {
        this.model = model;
        super.title = title;
        table = new TableView( this );
        super.renderer = table;
        super.keyHandler = table;
        table.rowRenderer = this;
        table.cellRenderer = this;
        table.selectionListener = this;
        // Created here but not added to the screen.
        selectCommand = new Command("Select", Command.SCREEN, 1 );
        addCommand( new Command("Back", Command.BACK, 2 ) );
        setCommandListener( this );
    }
    
    public void refreshLayout() {
        // Sizes the table to the whole canvas before the base layout runs.
        table.setBounds(new Rect(0, 0, this.getWidth(), this.getHeight()));
        super.refreshLayout();
    }
    
    // implements RowPainter
    public void paintRow(Graphics graphics, int rowIndex, Rect rowRect) {
        // default implementation
    }
    
    public void draw(Graphics graphics, int rowIndex, int colIndex, Rect cellRect) {
        // default implementation
    }    
    
    public void onItemSelected( int rowIndex ) {
        // default implementation
    }
    
    public void commandAction(Command command, Displayable screen) {
        if ( command.getCommandType() == Command.BACK )
            App.navigator().pop();
    }
    
}
