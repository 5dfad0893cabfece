package unnamed;

import java.util.Date;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The chart canvas. Displays a time-series chart of nutrient values
 * according to configured options.
 *
 */
public final class ChartCanvas extends Canvas implements CommandListener, DataModel {
    // The containing widget.
    private WidgetPanel chart;

    // Buffer containing daily nutrient totals.
    private ByteBuffer data;

    // Whether the chart is currently taking up the full screen.
    private boolean expanded;

    // Painter that draws the chart series.
    private ChartPainter painter;

    // Whether an error has already been shown for this screen,
    // so that it is not shown repeatedly.
    private boolean errorShown;

    private Command optionsCommand;
    private Command expandCommand;

    public ChartCanvas() {
        // Initialize commands.
        optionsCommand = new Command("Options", Command.SCREEN, 1);
        expandCommand = new Command("Expand", Command.SCREEN, 2);
        this.addCommand(new Command("Back", Command.BACK, 99));
        this.setCommandListener(this);

        painter = new ChartPainter();

        rebuildChart();

        setExpanded(false);
    }

    private void setExpanded(boolean expanded) {
        this.expanded = expanded;
        if (expanded) {
            removeCommand(optionsCommand);
            removeCommand(expandCommand);
            // Expanded mode hides the title and commands to give the chart the whole screen.
            chart.title = "";
        }
        else {
            addCommand(optionsCommand);
            addCommand(expandCommand);
            chart.title = "Last " + App.config().chartDays + " days";
        }
        chart.showAll = !expanded;
        chart.showLegend = !expanded;

        // Refresh.
        this.repaint();
    }

    private void rebuildChart() {
        Config config = App.config();
        int today = Utils.dateToKey(new Date());
        // The chart covers chartDays+1 days, from min up to and including today. For example,
        // chartDays 7 gives 8 points.
        int min = Utils.addDays(today, 0 - config.chartDays);

        DayTotals dayTotals = new DayTotals();

        // Day records are 33 bytes long.
        data = App.dayStore().buffer;
        // Only whole 33-byte records are counted. Any trailing partial bytes are ignored.
        int totalRecords = data.length / 33;

        // Create chart with default options.
        chart = new WidgetPanel();
        chart.title = "Last " + App.config().chartDays + " days";
        AxisStyle xAxis = new AxisStyle(4);
        xAxis.min = 0;
        xAxis.max = FixedPoint.toFixed(config.chartDays + 1);
        chart.selected = xAxis;

        // Chart each nutrient is drawn on, and the unit label of each chart.
        final int[] charts = {0, 1, 1, 1, 2};
        final String[] units = {"cals", "g", config.weightUnit};

        // Add all nutrients.
        int colorIndex = 0;
        final int[] colors = {0x0000ff, 0xff0000, 0x00ff00, 0xffff00, 0xffc800};
        int axisType = 1;
        ChartModel[] chartModels = new ChartModel[units.length];
        CategoryNode[] chartNodes = new CategoryNode[charts.length];
        for (int i = 0; i < config.chartSeries.length; i++) {
            if (config.chartSeries[i] == false) {
                continue;
            }

            int category = charts[i];
            String name = App.nutrientNames[i];

            // A chart is created only by the first enabled nutrient of its category, and
            // successive charts alternate axis types 1 and 2.
            if (chartModels[category] == null) {
                AxisStyle yAxis = new AxisStyle(axisType);
                if (axisType == 1) {
                    axisType = 2;
                }
                else {
                    axisType = 1;
                }
                yAxis.label = units[category];
                yAxis.sample = "999";

                chartModels[category] = new ChartModel(yAxis, painter);
                chart.addItem(chartModels[category]);
            }

            CategoryNode chartNode = new CategoryNode(name, colors[colorIndex]);
            chartNode.values = new int[config.chartDays + 1];
            chartNode.bridgeGaps = true;
            colorIndex++;
            chartModels[category].add(chartNode);
            chartNodes[i] = chartNode;
        }

        // Read first day record.
        byte[] tempData = data.data;
        int pos = totalRecords;
        int i;
        int date;
        // Day records must be sorted by date. The scan finds the first record on or after min, and
        // pos stays totalRecords if there is none.
        for (i = 0; i < totalRecords; i++) {
            ByteStream.buffer = tempData;
            ByteStream.position = i * 33;
            date = ByteStream.readInt();
            if (date >= min) {
                pos = i;
                break;
            }
        }
        if (pos < totalRecords) {
            dayTotals.readFrom(data.data, pos * 33);
        }

        // Scan set of days and produce chart data.
        int currentDay = min;
        for (i = 0; i < config.chartDays + 1; i++) {
            // Days and records advance together, so at most one record per day is used. A day
            // without a record is marked unknown.
            if (dayTotals.dayStamp == currentDay) {
                // Add all nutrient data to chart.
                for (int j = 0; j < config.chartSeries.length; j++) {
                    if (config.chartSeries[j] == false) {
                        continue;
                    }
                    CategoryNode chartNode = chartNodes[j];
                    // Indexes 0 to 3 are nutrient totals. Index 4 is weight.
                    int value = j < 4 ? dayTotals.totals[j] : dayTotals.weight;
                    chartNode.values[i] = value;
                }

                pos++;
                if (pos < totalRecords) {
                    dayTotals.readFrom(data.data, pos * 33);
                }
            }
            else {
                for (int j = 0; j < config.chartSeries.length; j++) {
                    if (config.chartSeries[j] == false) {
                        continue;
                    }
                    CategoryNode chartNode = chartNodes[j];
                    chartNode.values[i] = ItemRecord.UNKNOWN;
                }
            }

            currentDay = Utils.addDays(currentDay, 1);
        }

        // Refresh.
        chart.showLegend = !expanded;
        chart.adjustBounds();
    }

    public final void paint(Graphics g) {
        g.setFont(App.smallFont());

        try {
            chart.paint(g, new Rect(0, 0, this.getWidth(), this.getHeight()));
        }
        catch (Exception ex) {
            // paint runs repeatedly, so the alert is shown at most once per screen instance.
            if (!errorShown) {
                App.navigator().showAlert("Error", ex.getMessage(), null, AlertType.ERROR);
                errorShown = true;
            }
        }
    }

    public final void commandAction(Command cmd, Displayable d) {
        // Back first leaves expanded mode, and only leaves the screen from normal mode.
        if (cmd.getCommandType() == Command.BACK) {
            if (expanded) {
                setExpanded(false);
            }
            else {
                App.navigator().pop();
            }
            return;
        }

        if (cmd == expandCommand) {
            setExpanded(true);
            return;
        }

        if (cmd == optionsCommand) {
            Displayable optionsForm = new ChartOptionsForm(this);
            App.navigator().push(optionsForm);
        }
    }

    /**
     * Any result from the options form rebuilds the chart, so changed days or flags take effect.
     */
    public final void onResult(Object sender, int result) {
        // Rebuild chart.
        rebuildChart();
    }
}
