/*
 * Shows the stored days as a table, newest first, and lets the user open a day, delete days, strip
 * days to their totals or compact the stores. Each row is decoded from a 33-byte record in the day
 * store's buffer into the shared rowState, which the drawing callbacks then read. A confirm
 * alert's OK sets pendingAction and hands this object to TaskRunner; execute then does the store
 * work and taskDone rebuilds the table. A footer bar shows how much of the day store's space is
 * used.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Acts as its own table model, command listener and task callback, so every table, alert and task
 * event is routed back into this class.
 */
public final class DailyListScreen extends TableScreen implements DataModel, Callback {

    /**
     * The day store's buffer as of the last reloadData call. Records are 33 bytes each, oldest
     * first.
     */
    private ByteBuffer dayIndex;
    private int indexLength;
    private DayEditorCanvas dayEditor;
    /**
     * A 12-pixel, unnamed checkbox column that sits at index 0 only while in multi-select mode.
     */
    private IndexedName spacerColumn;
    private Command selectDayCommand, multiSelectCommand, refreshCommand, deleteCommand, keepTotalsCommand, compactCommand;
    /**
     * A single decoder reused for every row. Each selectRow call overwrites it, and draw reads
     * whichever row was loaded last.
     */
    private DayTotals rowState;
    // 1 = single selection, 2 = multi-select
    private int mode;
    private Alert deleteAlert, keepTotalsAlert, compactAlert;
	private Image selectionIcon;
    /**
     * The store operation that execute will run. It is set just before runTask.
     */
    private int pendingAction;

    public DailyListScreen(DataModel model) {
        super(null, model);
        try {
            selectionIcon = Image.createImage("/MultiSelect.png");
        } catch (IOException e) {
            // If the icon fails to load, construction still goes on with selectionIcon left null.
            e.printStackTrace();
        }

    	rowState = new DayTotals();
    	
        // Each width is the pixel width of a sample of the widest expected text, plus 10 pixels of
        // padding.
        final int col2Width = App.largeFont().stringWidth("9999/99/99") + 10;
        final int col3Width = App.largeFont().stringWidth("999.9 kg") + 10;
        // All four nutrient columns share the width measured from the second nutrient name.
        final int col4Width = App.largeFont().stringWidth(App.nutrientNames[1]) + 10;
        
        // Built here but added to the table only by setMode(2).
        this.spacerColumn = new IndexedName("", 12, 0, false);
        this.table.columns.addElement(new IndexedName("Date", col2Width, 0, true));
        this.table.columns.addElement(new IndexedName(App.nutrientNames[0], col4Width, 0, true));
        this.table.columns.addElement(new IndexedName(App.nutrientNames[1], col4Width, 0, true));
        this.table.columns.addElement(new IndexedName(App.nutrientNames[2], col4Width, 0, true));
        this.table.columns.addElement(new IndexedName(App.nutrientNames[3], col4Width, 0, true));
        this.table.columns.addElement(new IndexedName("Weight", col3Width, 0, true));
        
        this.table.headerVisible = true;
        this.table.bordered = false;
        this.table.setMode(TableView.MODE_MULTI);
        selectDayCommand = new Command("Select", Command.SCREEN, 5);
        deleteCommand = new Command("Delete", Command.SCREEN, 10);
        multiSelectCommand = new Command("Multi-Select Mode", Command.SCREEN, 15);
        refreshCommand = new Command("Refresh Display", Command.SCREEN, 20);
        keepTotalsCommand = new Command("Keep Totals only", Command.SCREEN, 25);
        compactCommand = new Command("Compact Database", Command.SCREEN, 30);
        this.addCommand(selectDayCommand);
        this.addCommand(deleteCommand);
        this.addCommand(refreshCommand);
        this.addCommand(keepTotalsCommand);
        this.addCommand(compactCommand);
        
        // Switches the table from the multi mode set above to single selection and adds the
        // Multi-Select command. reloadData then sets the row count.
        setMode(1);
        reloadData();
    }

    private void setMode(int newMode) {
        this.mode = newMode;
        Vector columns = this.table.columns;
        if (newMode==1) {
            // Checked first so that setMode(1) from the constructor, when no spacer is present,
            // does not remove the Date column.
            if (columns.elementAt(0)==this.spacerColumn) {
                columns.removeElementAt(0);
            }
            this.addCommand(multiSelectCommand);
            this.table.setMode(TableView.MODE_SINGLE);
        } else {
            // Inserted without a check. This is sound because multiSelectCommand, the only way
            // into mode 2, is removed here and comes back only in mode 1.
            columns.insertElementAt(this.spacerColumn, 0);
            this.removeCommand(multiSelectCommand);
            this.table.setMode(TableView.MODE_MULTI);
            // Scrolls to the far left so the new checkbox column is visible.
            this.table.setScrollX(0);
        }
    }

    public final void refreshLayout() {
        int w = this.getWidth();
        // Leaves one small-font line plus one pixel at the bottom for the usage bar and its
        // separator line.
        int h = this.getHeight() - App.smallFont().getHeight() - 1;
        this.table.setBounds(new Rect(0, 0, w, h));
        this.table.refresh();
    }

    public final void paint(Graphics g) {
        super.paint(g);

        Font font = App.smallFont();
        int height = font.getHeight();

        int avail = App.dayStore().getAvailableSize() / 1024;
        int used = App.dayStore().getStoreSize() / 1024;
        // Integer kilobytes, so 300 used and 700 available give 300*100/1000 = 30 percent.
        int percent = (used * 100) / (used + avail);
        String text = used + " / " + (used + avail) + "Kb used";

        g.setFont(font);
        Utils.drawProgressBar(g, 0, this.getHeight() - height,
                this.getWidth(), height, percent, text, 0xFF, false);

        g.setColor(0x808080);
        g.drawLine(0, this.getHeight() - height - 1, this.getWidth(), this.getHeight() - height - 1);

        if (mode == 2) {
            g.drawImage(selectionIcon, this.getWidth(), 0, Graphics.RIGHT | Graphics.TOP);
        }
    }

    private void reloadData() {
        this.dayIndex = App.dayStore().buffer;
        // This holds the length in bytes, not rows. onResult compares it with the buffer to
        // detect added or removed days.
        this.indexLength = this.dayIndex.length;
        // each day record takes 33 bytes
        this.table.setRowCount(this.indexLength / 33);
    }

    private void selectRow(int index) {
    	// rows are shown newest first, so count from the end of the buffer
    	final int revIndex = ((this.dayIndex.length / 33) - index - 1);
    	int offset = revIndex * 33;
        this.rowState.readFrom(this.dayIndex.data, offset);
    }

    public final void paintRow(Graphics g, int rowIndex, Rect rect) {
        this.selectRow(rowIndex);
        if (this.rowState.totalsOnly) {
            g.setColor(0xD3D4FF);
            g.fillRect(rect.x, rect.y, rect.width, rect.height);
        }
    }

    public final void draw(Graphics g, int rowIndex, int columnIndex, Rect bounds) {
        String text = "";
        // Moves every column back by one in multi-select mode, so the spacer becomes -1 and the
        // data columns keep their numbers 0 to 5.
        if (mode == 2) {
            columnIndex -= 1;
        }
        switch (columnIndex) {
            case -1:
                Utils.drawCheckbox(g, bounds, this.table.isSelected(rowIndex));
                break;
            case 0:
                text = Utils.formatDate(this.rowState.dayStamp);
                break;
            case 5:
                // An unknown weight leaves the cell blank.
                if (this.rowState.weight != ItemRecord.UNKNOWN) {
                    text = FixedPoint.formatFixed(this.rowState.weight, 1, true) + " " + App.config().weightUnit;
                }
                break;
            default:
                // Columns 1 to 4 map to totals[0] to totals[3], the four nutrient totals.
                text = FixedPoint.formatFixed(this.rowState.totals[columnIndex - 1], 0, true);
                break;
        }
        // The date is left-aligned and all numbers are right-aligned.
        int align = (columnIndex == 0) ? -1 : 1;
        // Insets the text by one pixel on each side so it does not touch the cell edges.
        bounds.width -= 2;
        bounds.x += 1;
        if (rowIndex != this.table.selectedIndex) {
            Utils.drawClippedText(g, text, this.table.font, 0, align, bounds);
        } else {
            Utils.drawClippedText(g, text, this.table.font,
                    this.table.selectedTextColor, align, bounds);
        }
    }

    public final void onItemSelected(int rowIndex) {
    	// In multi-select mode, activating a row does not open it. The Select command toggles its
    	// checkbox instead.
    	if (this.mode == 1) {
    		this.openDay(rowIndex);
    	}
    }

    public final void commandAction(Command c, Displayable d) {
        // BACK first closes any open confirm alert. Otherwise it leaves multi-select mode, and
        // only in single mode does it pop this screen.
        if (c.getCommandType()==Command.BACK) {
        	if (d == deleteAlert || d == keepTotalsAlert || d == compactAlert) {
                App.navigator().pop();
        	} else if (mode == 2) {
                this.setMode(1);
                this.table.repaint();
            } else {
            	App.navigator().pop();
            }
        } else if (c.getCommandType()==Command.OK && d == deleteAlert) {
            // pendingAction must be set before runTask, because the runner's execute() callback
            // switches on it. The codes are 1 compact, 2 delete and 3 keep totals.
            this.pendingAction = 2;
            App.navigator().pop();
            TaskRunner.getInstance().runTask(this, "Deleting...");
        } else if (c.getCommandType()==Command.OK && d == keepTotalsAlert) {
            this.pendingAction = 3;
            App.navigator().pop();
            TaskRunner.getInstance().runTask(this, "Keeping Totals...");
        } else if (c.getCommandType()==Command.OK && d == compactAlert) {
            this.pendingAction = 1;
            App.navigator().pop();
            TaskRunner.getInstance().runTask(this, "Compacting database...");
        } else if (c == selectDayCommand) {
            if (mode==1) {
                openDay(table.selectedIndex);
            } else {
                // In multi-select mode, Select flips the focused row's checkbox and repaints only
                // that row.
                int i = table.selectedIndex;
                if (i != -1) {
                    table.selectedFlags[i] = !table.selectedFlags[i];
                    table.repaintRect(table.getRowBounds(i));
                }
            }
        }
        // Checked outside the chain above, since none of its branches matches this command.
        if (c == multiSelectCommand) {
            this.setMode(2);
            this.table.repaint();
        }
    	if (c == refreshCommand) {
    		this.refreshDisplay();
    	} else if (c == deleteCommand) {
    		this.showDeleteConfirm();
    	} else if (c == keepTotalsCommand) {
    		this.showKeepTotalsConfirm();
    	} else if (c == compactCommand) {
    		this.showCompactConfirm();
    	}
    }
    
    private void refreshDisplay() {
    	reloadData();
        refreshLayout();
        this.repaint();
    }
    
    private void showDeleteConfirm() {
        // A new alert is built on each request. Its commands come back to commandAction, which
        // tells the alerts apart by comparing d with these fields.
        deleteAlert = new Alert("Confirm", "Delete selected day(s)?", 
        		null, AlertType.CONFIRMATION);
        deleteAlert.addCommand(new Command("OK", Command.OK, 0));
        deleteAlert.addCommand(new Command("Back", Command.BACK, 2));
        deleteAlert.setCommandListener(this);
        App.navigator().push(deleteAlert);
    }
    
    private void showKeepTotalsConfirm() {
        keepTotalsAlert = new Alert("Confirm", "Keep Totals Only?\nThis option deletes all food lines for the selected day(s) but retains the totals.", 
        		null, AlertType.CONFIRMATION);
        keepTotalsAlert.addCommand(new Command("OK", Command.OK, 0));
        keepTotalsAlert.addCommand(new Command("Back", Command.BACK, 2));
        keepTotalsAlert.setCommandListener(this);
        App.navigator().push(keepTotalsAlert);
    }
    
    private void showCompactConfirm() {
        compactAlert = new Alert("Confirm", "Compact Database?\nThis option removes wasted space in the database.", 
        		null, AlertType.CONFIRMATION);
        compactAlert.addCommand(new Command("OK", Command.OK, 0));
        compactAlert.addCommand(new Command("Back", Command.BACK, 2));
        compactAlert.setCommandListener(this);
        App.navigator().push(compactAlert);
    }
    
    /**
     * Row numbers are turned into day stamps before the store is changed, because removing records
     * shifts the row-to-offset mapping. The first loop sizes the array and the second fills it. A
     * true argument calls deleteRecords and false calls purgeRecords. If nothing is selected, the
     * store is left alone, but the display is still refreshed.
     */
    private void applyToSelected(boolean delete) {
    	if (mode == 2) {
    		int selCount = 0;
    		for (int i = 0; i < this.table.selectedFlags.length; i++) {
    			if (this.table.selectedFlags[i]) {
    				selCount++;
    			}
    		}
    		if (selCount > 0) {
    			int[] dayList = new int[selCount];
    			int arrayIndex = 0;
        		for (int i = 0; i < this.table.selectedFlags.length; i++) {
        			if (this.table.selectedFlags[i]) {
        	            this.selectRow(i);
        	            dayList[arrayIndex] = this.rowState.dayStamp;
        	            arrayIndex++;
        			}
        		}
        		if (delete ) {
        			App.dayStore().deleteRecords(dayList);
        		} else {
        			App.dayStore().purgeRecords(dayList);
        		}
    		}
    	} else {
    		// In single mode, only the focused row is acted on, if there is one.
    		if (this.table.selectedIndex != -1) {
                this.selectRow(this.table.selectedIndex);
                if (delete) {
                    App.dayStore().deleteRecords(new int[] {this.rowState.dayStamp});
                } else {
                    App.dayStore().purgeRecords(new int[] {this.rowState.dayStamp});
                }
    		}
    	}
        this.refreshDisplay();
    }

    private void openDay(int index) {
        // The guard checks the table's focus, but the row that is opened is the one given by
        // index.
        if (this.table.selectedIndex >= 0) {
            this.selectRow(index);
            // The editor is created once and reused. App.setCurrentDay must run before loadDay so that
            // the chosen day is the one loaded.
            if (this.dayEditor == null) {
                this.dayEditor = new DayEditorCanvas(this);
            }
            App.setCurrentDay(this.rowState.dayStamp);
            this.dayEditor.loadDay();
            App.navigator().push(this.dayEditor);
        }
    }

    public final void onResult(Object table, int index) {
        // A change in the buffer length means days were added or removed, so the row count is
        // rebuilt. Otherwise a repaint is enough.
        if (this.indexLength != this.dayIndex.length) {
            this.refreshDisplay();
        } else {
            this.repaint();
        }
    }

    public final void execute() {
    	switch (pendingAction) {
    	// Compaction covers both the menu store and the day store.
    	case 1:
    		App.menuStore().compact();
    		App.dayStore().compact();
    		break;
    	case 2:
    		applyToSelected(true);
    		break;
    	case 3:
    		applyToSelected(false);
    		break;
    	default:
    		break;
    	}
    }

    /**
     * Refreshes whatever the outcome, so the table and usage bar show the store as it is after the
     * task.
     */
    public final void taskDone(int outcome) {
        refreshDisplay();
    }
}
