/*
 * Form that creates or edits a user food. It fills text fields from an ItemRecord, lets the user
 * choose a category through a FoodBrowser, and writes the fields back into the user-food
 * DataStore. Edits are held in food, the object returned by record.copy(), and are stored only
 * when OK passes validation. Saving and deleting each pop the navigator and then report code 1 to
 * the DataModel listener, while Back pops without reporting.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class FoodEditForm extends Form
implements CommandListener, ItemCommandListener, DataModel
{

    public ItemRecord food;
    private TextField foodNameField;
    private TextField quantityField;    // Secondary Scale
    private TextField unitsField;       // Secondary Unit
    private TextField weightField;      // Primary Scale
    private StringItem categoryItem;
    /**
     * Nutrient fields
     */
    private TextField caloriesField;
    private TextField carbsField;
    private TextField proteinField;
    private TextField fatField;
    private FoodBrowser categoryPicker;
    private DataModel listener;
    private int categoryId;
    private Command selectCategoryCommand;
    private Command deleteCommand;
    private Alert deleteAlert;
    
    /**
     * Looks up the record by id in the user-food store, then builds the form from it.
     */
    public FoodEditForm (int recordId, DataModel listener)
    {
        super("Food Details");
        DataStore db = App.userFoods();
        ItemRecord record = db.getItem(recordId);
        build(record, listener);
    }
    
    public FoodEditForm(ItemRecord record, DataModel listener)
    {
        super("Food Details");
        build(record, listener);
    }
    
    /**
     * Appends the fields in on-screen order, fills them from food, focuses the name field and adds
     * commands. A recordId of -1 marks a record not yet stored, so Delete is added only for stored
     * records that also carry flag 2.
     */
    public void build(ItemRecord record, DataModel listener)
    {
        this.listener = listener;
        this.food = (ItemRecord)record.copy();
        foodNameField = new TextField("Food Name", "", 200, TextField.ANY);
        quantityField = new TextField(
            "Quantity", "", 10, TextField.DECIMAL);
        unitsField = new TextField("Units (e.g. slice)", "", 100, TextField.ANY);
        weightField = new TextField("Weight in grams", "", 10, TextField.DECIMAL);
        categoryItem = new StringItem("Category", "", Item.HYPERLINK);
        caloriesField = new TextField(
        "Calories (kcal)", "", 10, TextField.DECIMAL);
        carbsField = new TextField(
            "Carbohydrate (g)", "", 10, TextField.DECIMAL);
        proteinField = new TextField("Protein (g)", "", 10, TextField.DECIMAL);
        fatField = new TextField("Fat (g)", "", 10, TextField.DECIMAL);
        this.append(foodNameField);
        this.append(quantityField);
        this.append(unitsField);
        this.append(weightField);
        this.append(categoryItem);
        this.append(caloriesField);
        this.append(carbsField);
        this.append(proteinField);
        this.append(fatField);
        populateFields();
        
        App.display().setCurrentItem(foodNameField);
        
        // Create Commands
        deleteCommand = new Command(
            "Delete",
            Command.SCREEN,
            20);
        selectCategoryCommand = new Command(
            "Select Category",
            Command.ITEM,
            1);
        categoryItem.setDefaultCommand(selectCategoryCommand);
        categoryItem.setItemCommandListener(this);
        addCommand(new Command("OK", Command.OK, 10));
        if (record.recordId != -1)
        {
            if (record.hasFlag(2))
            {
                this.addCommand(deleteCommand);
            }
        }
        
        this.addCommand(new Command("Back", Command.BACK, 99));
        
        setCommandListener(this);
        
    }
    
    private void populateFields()
    {
        foodNameField.setString(food.name);
        quantityField.setString(Utils.valueToText(food.secondaryScale));
        unitsField.setString(food.secondaryUnit);
        weightField.setString(Utils.valueToText(food.primaryScale));
        CategoryStore db = App.categories();
        // The food keeps its category id, and saveFood writes categoryId back into it.
        categoryId = food.categoryId;
        NamedValue category = db.loadItem(categoryId);
        categoryItem.setText(category.text);
        populateNutrients();
    }
    
    private void populateNutrients()
    {
        // The four nutrients sit at fixed indices: 0 calories, 1 carbohydrate, 2 protein, 3 fat;
        // saveFood writes them back at the same indices.
        int[] values = food.values;
        caloriesField.setString(
            Utils.valueToText(values[0]));
        carbsField.setString(
            Utils.valueToText(values[1]));
        proteinField.setString(
            Utils.valueToText(values[2]));
        fatField.setString(
            Utils.valueToText(values[3]));
    }
    

    /**
     * The delete alert also uses this form as its listener, so its OK and Back arrive here too; d
     * tells them apart from the form's own commands.
     */
    public void commandAction(Command cmd, Displayable d)
    {
        if (cmd.getCommandType() == Command.BACK)
        {
            if (d == deleteAlert)
            {
                App.navigator().pop();
            }
            else
            {
                App.navigator().pop();
            }
        }
        else if ((d == deleteAlert) &&
            (cmd.getCommandType() == Command.OK))
        {
            // After deleting, two pops remove both the alert and this form before the listener is
            // notified.
            App.userFoods().delete(food.recordId);
            App.navigator().pop();
            App.navigator().pop();
            listener.onResult(this, 1);
        }
        else if (cmd.getCommandType() == Command.OK)
        {
            saveFood();
        }
        else if (cmd == deleteCommand)
        {
            deleteAlert = new Alert(
                "Confirm", "Delete food?", null, AlertType.CONFIRMATION);
            deleteAlert.addCommand(new Command("OK", Command.OK, 0));
            deleteAlert.addCommand(new Command("Back", Command.BACK, 2));
            deleteAlert.setCommandListener(this);
            App.navigator().push(deleteAlert);
        }
    }

    /**
     * A name that is empty after trimming, or that isTaken reports for another record, raises an
     * error alert and leaves the form open with nothing saved. Otherwise every field is copied
     * into food, which is inserted when recordId is -1 and updated otherwise.
     */
    private void saveFood()
    {
        String name = foodNameField.getString().trim();
        DataStore db = App.userFoods();
        Navigator navigator = App.navigator();
        
        if (name.length() == 0)
        {
            navigator.showAlert("Error", "Name must be entered",
                null, AlertType.ERROR);
            
            return;
        }
        if (db.isTaken(name, food.recordId) == true)
        {
            navigator.showAlert("Error", "Name already exists",
                null, AlertType.ERROR);
            
            return;
        }
        
        food.name = name;
        food.categoryId = categoryId;
        // Weight and quantity are stored as hundredths: an empty field becomes 0, and text that
        // parseFixed rejects throws NumberFormatException.
        food.primaryScale = FixedPoint.parseFixed(weightField.getString());
        food.secondaryScale = FixedPoint.parseFixed(quantityField.getString());
        food.secondaryUnit = unitsField.getString();
        int[] values = food.values;
        values[0] =
            Utils.textToValue(this.caloriesField.getString());
        values[1] =
            Utils.textToValue(this.carbsField.getString());
        values[2] =
            Utils.textToValue(this.proteinField.getString());
        values[3] =
            Utils.textToValue(this.fatField.getString());
        if (food.recordId == -1)
        {
            db.insert(food);
        }
        else
        {
            db.update(food);
        }
        
        App.navigator().pop();
        listener.onResult(this, 1);
    }

    public void onResult(Object source, int code)
    {
        // Only results whose source is the current picker are handled; popTo returns to this form
        // whatever the code.
        if (source == categoryPicker)
        {
            App.navigator().popTo(this);
            // Only a completed selection updates the category
            if (code == 3)
            {
                this.categoryId = categoryPicker.selectedId;
                CategoryStore db = App.categories();
                NamedValue category = db.loadItem(categoryId);
                categoryItem.setText(category.text);
                
            }
        }
    }

    public void commandAction(Command command, Item item)
    {
        if (command == selectCategoryCommand)
        {
            // Kept in categoryPicker so that onResult can recognise the picker's results by
            // identity.
            categoryPicker = new FoodBrowser(
                "Select Category",
                4,
                this);
        }
    }

}
