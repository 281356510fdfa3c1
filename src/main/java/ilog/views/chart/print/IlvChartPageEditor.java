/*
 * Lets the user edit a chart's print settings on one Swing panel: the printed data range, the page
 * count, repeated scales and title, the print area, the resize mode with its alignment, and the
 * resolution factor. setDocument reads the document's values into private fields, and
 * updateControls pushes them into the controls. validateFields reads the controls back, checks
 * them, and either reports whether they differ from the stored values or writes them into those
 * fields. The getters expose the stored fields, so a caller reads the results only after a
 * successful validateFields(true). Item listeners keep dependent controls in step: enabled states,
 * the two preview icons, and the numeric X fields behind the date editors.
 */
package ilog.views.chart.print;

import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.IlvTimeStepsDefinition;
import ilog.views.util.IlvImageUtil;
import ilog.views.util.beans.editor.IlvFormattedDatePropertyEditor;
import ilog.views.util.psheet.CustomPropertyEditor;
import ilog.views.util.swing.IlvDecimalNumberField;
import ilog.views.util.swing.layout.IlvTableLayout;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * Holds a pending copy of the print settings, separate from the document. Nothing here writes back
 * to the document; callers read the results through the getters.
 */
class IlvChartPageEditor
    extends JPanel
{
    /**
     * Uses the default locale's number format, and only to display the page count in pagesField.
     */
    private NumberFormat                             numberFormat     = DecimalFormat.getInstance();
    /**
     * The printed data window, built anew from the document's window in setDocument.
     * validateFields changes it in place through its xRange and yRange, so the object returned by
     * getPrintedWindow keeps the same identity after an apply.
     */
    private IlvDataWindow                            window;
    private boolean                                  flag;
    /**
     * These fields hold the last applied values. setDocument loads them, validateFields overwrites
     * them only when it applies a change, and the getters return them unchanged.
     */
    private int                                      pages;
    private boolean                                  repeatYScales;
    private boolean                                  repeatTitle;
    private boolean                                  printingChart;
    private int                                      resizeMode;
    private float                                    resolutionScaleFactor;
    private IlvChartPrintableDocument                document;
    private JRadioButton                             allRangeRadio;
    private JRadioButton                             customRangeRadio;
    private IlvDecimalNumberField                    xMinField;
    private IlvDecimalNumberField                    xMaxField;
    private IlvDecimalNumberField                    yMinField;
    private IlvDecimalNumberField                    yMaxField;
    private CustomPropertyEditor                     xMinDateEditor;
    private CustomPropertyEditor                     xMaxDateEditor;
    private JPanel                                   cardPanel;
    private JCheckBox                                repeatScalesBox;
    private JCheckBox                                repeatTitleBox;
    private IlvDecimalNumberField                    pagesField;
    private JRadioButton                             printChartRadio;
    private JRadioButton                             printChartAreaRadio;
    private JLabel                                   printAreaIconLabel;
    private JRadioButton                             fitModeRadio;
    private JRadioButton                             scaleModeRadio;
    private JLabel                                   modeIconLabel;
    private JRadioButton                             highResRadio;
    private JRadioButton                             medResRadio;
    private JRadioButton                             lowResRadio;
    private IlvDecimalNumberField                    customResField;
    private JRadioButton                             customResRadio;
    private int                                      scalingAlignment;
    private JComboBox                                alignmentCombo;
    /**
     * Parallel to alignmentValues. Combo index i stands for alignmentValues[i]; for example,
     * "XMid-YMid" sits at index 4 and maps to 5.
     */
    private String[]                                 alignmentNames   = { "XMin-YMin",
            "XMid-YMin", "XMax-YMin", "XMin-YMid", "XMid-YMid", "XMax-YMid",
            "XMin-YMax", "XMid-YMax", "XMax-YMax" };
    private int[]                                    alignmentValues  = { 1, 2, 3, 4,
            5, 6, 7, 8, 9 };

    /**
     * initLayout must run before setDocument, because updateControls writes into the controls that
     * initLayout creates. In the other order those fields would still be null.
     */
    public IlvChartPageEditor(IlvChartPrintableDocument document) {
        initLayout();
        setDocument(document);
    }

    /**
     * Prefixes every key with the class scope; for example, "All" is looked up as
     * "IlvChartPageEditor.All". getMnemonic below does the same.
     */
    private String getMessage(String key) {
        return IlvChartMessagesSupport.getMessage("IlvChartPageEditor." + key);
    }

    private char getMnemonic(String key) {
        return IlvChartMessagesSupport.getMnemonic("IlvChartPageEditor." + key);
    }

    /**
     * Replaces all pending state with the document's current values and refreshes the controls.
     * Any unapplied edits in the controls are discarded.
     */
    public void setDocument(IlvChartPrintableDocument document) {
        this.document = document;
        pages = document.getMultiPageCount();
        repeatYScales = document.getRepeatYScales();
        window = new IlvDataWindow(document.getDataWindow());
        printingChart = document.isPrintingChart();
        repeatTitle = document.getRepeatTitle();
        resizeMode = document.getResizeMode();
        resolutionScaleFactor = document.getResolutionScaleFactor();
        scalingAlignment = document.getScalingAlignment();
        updateControls();
    }

    /**
     * Stacks the range, area and decoration panels in one column. Each takes weight 0.5 both ways,
     * so extra space is shared equally among them.
     */
    private void initLayout() {
        setLayout(new GridBagLayout());
        GridBagConstraints cons = new GridBagConstraints();
        cons.gridx = 0;
        cons.gridwidth = 1;
        cons.gridheight = 1;
        cons.fill = GridBagConstraints.BOTH;
        cons.weightx = 0.5;
        cons.weighty = 0.5;
        JPanel rangePanel = createRangePanel();
        cons.gridy = 0;
        add(rangePanel, cons);

        JPanel areaPanel = createAreaPanel();
        cons.gridy = 1;
        add(areaPanel, cons);

        JPanel decorPanel = createDecorationPanel();
        cons.gridy = 2;
        add(decorPanel, cons);
    }

    // /////////////////////////////////////////////////////////////////
    // Panels creation
    // /////////////////////////////////////////////////////////////////

    private JPanel createRangePanel() {
        GridBagConstraints cons = new GridBagConstraints();
        cons.gridy = 0;
        cons.fill = GridBagConstraints.BOTH;
        cons.gridheight = 1;

        // Table layout tracks alternate fixed 5-pixel gaps with preferred-size tracks and end with
        // a fill track. Components go only into the odd-indexed tracks, such as "5,1" for the
        // value panel.
        JPanel rangePanel = new JPanel(
                new IlvTableLayout(new double[][] {
                        new double[] { 5, IlvTableLayout.PREFERRED, 5,
                                IlvTableLayout.PREFERRED, 5, IlvTableLayout.FILL },
                        new double[] { 5, IlvTableLayout.PREFERRED, 5,
                                IlvTableLayout.PREFERRED, 5, IlvTableLayout.FILL, 5 } }));

        rangePanel
                .setBorder(BorderFactory.createTitledBorder(getMessage("PrintRange")));

        ButtonGroup rangeGroup = new ButtonGroup();
        allRangeRadio = new JRadioButton(getMessage("All"));
        allRangeRadio.setMnemonic(getMnemonic("All"));
        rangeGroup.add(allRangeRadio);

        customRangeRadio = new JRadioButton(getMessage("Custom"));
        customRangeRadio.setMnemonic(getMnemonic("Custom"));
        rangeGroup.add(customRangeRadio);

        // Add the custom range fields.
        JPanel valuePanel = new JPanel(new GridBagLayout());
        GridBagConstraints valueCons = new GridBagConstraints();
        valueCons.fill = GridBagConstraints.BOTH;
        valueCons.weightx = 100;

        // Add X range field
        JLabel xRangeLabel = new JLabel(getMessage("XRange") + ":");
        valuePanel.add(xRangeLabel, valueCons);

        // Two cards share one slot: plain number fields and date editors. updateControls picks the
        // card from the chart's X scale. validateFields reads only xMinField and xMaxField, so the
        // date card reaches it only through the listeners below.
        cardPanel = new JPanel(new CardLayout());
        cardPanel.setOpaque(false);

        // GridLayout(1, 0) puts every added component in one row, here the min and max fields side
        // by side.
        JPanel doublePanel = new JPanel(new GridLayout(1, 0));
        doublePanel.setOpaque(false);

        // Accepts the full finite double range, negatives included, so any axis coordinate can be
        // typed.
        xMinField = new IlvDecimalNumberField(-Double.MAX_VALUE,
                Double.MAX_VALUE);
        xRangeLabel.setLabelFor(xMinField);
        doublePanel.add(xMinField);
        xMaxField = new IlvDecimalNumberField(-Double.MAX_VALUE,
                Double.MAX_VALUE);
        doublePanel.add(xMaxField);
        cardPanel.add(doublePanel, "doubleChooser");

        JPanel datePanel = new JPanel(new GridLayout(1, 0));
        datePanel.setOpaque(false);

        xMinDateEditor = new CustomPropertyEditor(
                (javax.swing.JFrame) SwingUtilities.getRoot(this), null);
        IlvFormattedDatePropertyEditor xMinEditor = new IlvFormattedDatePropertyEditor();
        xMinDateEditor.setEditor(xMinEditor);
        // On any change to the min date, both X text fields are rewritten as epoch milliseconds
        // from the two editors. This keeps the hidden numeric fields matching the visible dates.
        xMinEditor.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent event) {
                // A null date produces empty text. If the custom range is selected, validateFields
                // then fails Double.parseDouble and reports an invalid X value.
                xMinField.setText(xMinDateEditor.getValue() != null ? Long.toString(((Date) xMinDateEditor.getValue()).getTime()) : "");
                xMaxField.setText(xMaxDateEditor.getValue() != null ? Long.toString(((Date) xMaxDateEditor.getValue()).getTime()) : "");
            }
        });

        datePanel.add(xMinDateEditor);

        xMaxDateEditor = new CustomPropertyEditor(
                (javax.swing.JFrame) SwingUtilities.getRoot(this), null);
        IlvFormattedDatePropertyEditor xMaxEditor = new IlvFormattedDatePropertyEditor();
        xMaxDateEditor.setEditor(xMaxEditor);
        // Same sync as for the min editor, so a change on either side refreshes both fields.
        xMaxEditor.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent event) {
                xMinField.setText(xMinDateEditor.getValue() != null ? Long.toString(((Date) xMinDateEditor.getValue()).getTime()) : "");
                xMaxField.setText(xMaxDateEditor.getValue() != null ? Long.toString(((Date) xMaxDateEditor.getValue()).getTime()) : "");
            }
        });

        datePanel.add(xMaxDateEditor);
        cardPanel.add(datePanel, "dateChooser");
        valuePanel.add(cardPanel, valueCons);

        // Add Y range field
        JLabel yRangeLabel = new JLabel(getMessage("YRange") + ":");
        valueCons.gridy = 1;
        valuePanel.add(yRangeLabel, valueCons);
        JPanel yDoublePanel = new JPanel(new GridLayout(1, 2));
        yMinField = new IlvDecimalNumberField(-Double.MAX_VALUE,
                Double.MAX_VALUE);
        yRangeLabel.setLabelFor(yMinField);
        yDoublePanel.add(yMinField);
        yMaxField = new IlvDecimalNumberField(-Double.MAX_VALUE,
                Double.MAX_VALUE);
        yDoublePanel.add(yMaxField);
        valuePanel.add(yDoublePanel, valueCons);

        // Enable/disable the range fields when a range radio is selected
        ItemListener relistener = new ItemListener() {

            // Acts only on SELECTED. The group also fires DESELECTED for the old button, and that
            // event must not flip the fields a second time. Selecting "All" disables every range
            // input; selecting "Custom" enables them.
            public void itemStateChanged(ItemEvent event) {
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    boolean flag = true;
                    if (event.getItem() == allRangeRadio) {
                        flag = false;
                    }
                    xMinField.setEnabled(flag);
                    xMaxField.setEnabled(flag);
                    yMinField.setEnabled(flag);
                    yMaxField.setEnabled(flag);
                    xMinDateEditor.setEnabled(flag);
                    xMaxDateEditor.setEnabled(flag);
                }
            }

        };
        // Both radios share one listener, which tells them apart by event.getItem().
        customRangeRadio.addItemListener(relistener);
        allRangeRadio.addItemListener(relistener);

        cons.gridx = 0;
        cons.gridwidth = 1;

        // The IlvTableLayout string places each component. The two radios span two rows, so they
        // sit beside both the X and Y rows of the value panel.
        rangePanel.add(allRangeRadio, "1,1,1,2");
        cons.gridx = 1;
        rangePanel.add(customRangeRadio, "3,1,3,2");
        cons.gridx = 2;
        cons.gridwidth = GridBagConstraints.REMAINDER;
        rangePanel.add(valuePanel, "5,1");

        cons.gridx = 0;
        cons.gridy = 1;
        cons.fill = GridBagConstraints.NONE;
        cons.gridwidth = 1;

        JLabel pagesLabel = new JLabel(getMessage("Pages") + ":",
                SwingUtilities.LEADING);
        pagesLabel.setDisplayedMnemonic(getMnemonic("Pages"));
        rangePanel.add(pagesLabel, "1,3");
        // The page count field is built with bounds 0 to 99 and two columns. validateFields still
        // parses its text on its own.
        pagesField = new IlvDecimalNumberField(0, 99);
        pagesLabel.setLabelFor(pagesField);
        pagesField.setColumns(2);
        cons.gridx = 1;
        cons.anchor = GridBagConstraints.WEST;
        rangePanel.add(pagesField, "3,3");

        return rangePanel;
    }

    /**
     * Builds two side-by-side groups: the repeat checkboxes, and the resolution radios with a
     * custom factor field.
     */
    private JPanel createDecorationPanel() {
        JPanel decoration = new JPanel(new GridLayout(1, 2));

        GridBagConstraints cons = new GridBagConstraints();
        cons.gridx = 0;
        cons.fill = GridBagConstraints.NONE;
        cons.anchor = GridBagConstraints.WEST;
        cons.weightx = .25;
        cons.gridheight = 1;
        cons.gridwidth = 2;

        JPanel checkPanel = new JPanel(new GridBagLayout());
        checkPanel
                .setBorder(BorderFactory.createTitledBorder(getMessage("Decorations")));
        repeatScalesBox = new JCheckBox(getMessage("RepeatScales"));
        repeatScalesBox.setMnemonic(getMnemonic("RepeatScales"));
        repeatTitleBox = new JCheckBox(getMessage("RepeatTitle"));
        repeatTitleBox.setMnemonic(getMnemonic("RepeatTitle"));
        cons.gridy = 0;
        checkPanel.add(repeatScalesBox, cons);
        cons.gridy = 1;
        checkPanel.add(repeatTitleBox, cons);
        decoration.add(checkPanel);

        JPanel resPanel = new JPanel(new GridLayout(0, 1));
        resPanel
                .setBorder(BorderFactory.createTitledBorder(getMessage("Resolution")));
        ButtonGroup resGroup = new ButtonGroup();

        // The three presets stand for factors 1.8, 1.4 and 1. Both updateControls and
        // validateFields use these exact float constants to move between radio and value.
        highResRadio = new JRadioButton(getMessage("HighRes"));
        highResRadio.setMnemonic(getMnemonic("HighRes"));
        resGroup.add(highResRadio);
        resPanel.add(highResRadio);

        medResRadio = new JRadioButton(getMessage("MedRes"));
        medResRadio.setMnemonic(getMnemonic("MedRes"));
        resGroup.add(medResRadio);
        resPanel.add(medResRadio);

        lowResRadio = new JRadioButton(getMessage("LowRes"));
        lowResRadio.setMnemonic(getMnemonic("LowRes"));
        resGroup.add(lowResRadio);
        resPanel.add(lowResRadio);

        customResRadio = new JRadioButton(getMessage("Custom"));
        customResRadio.setMnemonic(getMnemonic("CustomRes"));
        resGroup.add(customResRadio);
        // Reads customResRadio's current state instead of the event. Any selection or deselection
        // among the four radios therefore leaves the custom field enabled exactly when "Custom" is
        // chosen.
        ItemListener reslistener = new ItemListener() {

            public void itemStateChanged(ItemEvent event) {
                customResField.setEnabled(customResRadio.isSelected());
            }

        };
        customResRadio.addItemListener(reslistener);
        highResRadio.addItemListener(reslistener);
        medResRadio.addItemListener(reslistener);
        lowResRadio.addItemListener(reslistener);

        // The custom factor field is built with bounds 1 to 10 and five columns.
        customResField = new IlvDecimalNumberField(1, 10);
        customResField.setColumns(5);
        JPanel fp = new JPanel(new FlowLayout(FlowLayout.LEADING));
        fp.add(customResRadio);
        fp.add(customResField);
        resPanel.add(fp);

        decoration.add(resPanel);
        return decoration;
    }

    /**
     * Builds the print-area group (whole chart or chart area) and the resize-mode group. Each has
     * a preview icon that swaps with the selected radio.
     */
    private JPanel createAreaPanel() {
        JPanel area = new JPanel(new GridLayout(1, 2));

        JPanel printAreaPanel = new JPanel(new GridBagLayout());
        printAreaPanel
                .setBorder(BorderFactory.createTitledBorder(getMessage("PrintArea")));
        GridBagConstraints cons = new GridBagConstraints();
        ButtonGroup printAreaGroup = new ButtonGroup();
        printChartRadio = new JRadioButton(getMessage("PrintArea.Chart"));
        printAreaGroup.add(printChartRadio);
        printChartAreaRadio = new JRadioButton(
                getMessage("PrintArea.ChartArea"));
        printAreaGroup.add(printChartAreaRadio);

        // loadIcon returns null on failure. The labels then show no image, while the radios still
        // work.
        final Icon chartIcon = loadIcon("chartprn.gif");
        final Icon chartAreaIcon = loadIcon("areaprn.gif");

        printAreaIconLabel = new JLabel(chartIcon);
        printAreaIconLabel.setBorder(BorderFactory.createLineBorder(Color.black));

        // Swaps the print-area preview between the chart icon and the chart-area icon. It acts
        // only on SELECTED events, so each change of choice repaints once.
        class PrintAreaIconUpdater
            implements ItemListener
        {

            private final Icon               chartIcon;
            private final Icon               chartAreaIcon;
            private final IlvChartPageEditor editor;

            PrintAreaIconUpdater(IlvChartPageEditor editor, Icon chartIcon,
                    Icon areaIcon) {
                this.editor = editor;
                this.chartIcon = chartIcon;
                this.chartAreaIcon = areaIcon;
            }

            public void itemStateChanged(ItemEvent event) {
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    Icon iconToUse = this.chartIcon;
                    if (event.getItem() == editor.printChartAreaRadio)
                        iconToUse = this.chartAreaIcon;
                    editor.printAreaIconLabel.setIcon(iconToUse);
                    editor.printAreaIconLabel.repaint();
                }
            }
        };
        PrintAreaIconUpdater areaUpdater = new PrintAreaIconUpdater(this,
                chartIcon, chartAreaIcon);
        printChartAreaRadio.addItemListener(areaUpdater);
        printChartRadio.addItemListener(areaUpdater);

        // The icon spans two grid rows in column 0, so both radios stack beside it in column 1.
        cons.gridx = 0;
        cons.gridy = 0;
        cons.gridheight = 2;
        cons.anchor = GridBagConstraints.CENTER;
        cons.weightx = 0.33;
        printAreaPanel.add(printAreaIconLabel, cons);

        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.insets = new Insets(5, 0, 0, 0);
        cons.weightx = 0.33;
        cons.gridheight = 1;
        cons.gridx = 1;
        cons.anchor = GridBagConstraints.CENTER;
        printAreaPanel.add(printChartRadio, cons);
        cons.gridy = 1;
        printAreaPanel.add(printChartAreaRadio, cons);
        area.add(printAreaPanel);

        JPanel scalePanel = new JPanel(new GridBagLayout());
        scalePanel
                .setBorder(BorderFactory.createTitledBorder(getMessage("ResizeMode")));
        GridBagConstraints scaleCons = new GridBagConstraints();
        ButtonGroup scaleModeGroup = new ButtonGroup();
        fitModeRadio = new JRadioButton(getMessage("FitMode"));
        fitModeRadio.setMnemonic(getMnemonic("FitMode"));
        scaleModeGroup.add(fitModeRadio);
        scaleModeRadio = new JRadioButton(getMessage("ScaleMode"));
        scaleModeRadio.setMnemonic(getMnemonic("ScaleMode"));
        scaleModeGroup.add(scaleModeRadio);

        final Icon iconfit = loadIcon("fitmode.gif");
        final Icon iconscale = loadIcon("scalemode.gif");
        final Icon iconcustom = loadIcon("custommode.gif");

        // Starts with the fit icon. The updater below changes it when a mode is selected, and
        // updateControls always selects one.
        modeIconLabel = new JLabel(iconfit);
        modeIconLabel.setBorder(BorderFactory.createLineBorder(Color.black));

        scaleCons.gridx = 0;
        scaleCons.gridy = 0;
        scaleCons.gridheight = 1;
        scaleCons.gridwidth = 2;
        scaleCons.anchor = GridBagConstraints.CENTER;
        scaleCons.weightx = 0.25;
        scaleCons.fill = GridBagConstraints.HORIZONTAL;
        scalePanel.add(fitModeRadio, scaleCons);
        scaleCons.gridy = 1;
        scalePanel.add(scaleModeRadio, scaleCons);

        scaleCons.gridwidth = 1;
        scaleCons.gridy = 2;
        scaleCons.insets = new Insets(0, 0, 0, 3);
        scaleCons.weightx = 0.0;
        scaleCons.fill = GridBagConstraints.NONE;

        // This second icon label is never changed by the listeners; it stays beside the mode
        // preview.
        JLabel customIconLabel = new JLabel(iconcustom);
        customIconLabel.setBorder(BorderFactory.createLineBorder(Color.black));
        scalePanel.add(customIconLabel, scaleCons);
        scaleCons.gridx = 1;
        scaleCons.insets = new Insets(0, 0, 0, 0);
        scalePanel.add(modeIconLabel, scaleCons);

        // The combo is enabled only in scale mode, through ScaleModeIconUpdater. Its selection is
        // still read in fit mode.
        alignmentCombo = new JComboBox(alignmentNames);
        scaleCons.gridx = 0;
        scaleCons.gridy = 3;
        scalePanel.add(new JLabel(getMessage("ScalingAlignment").concat(": ")), scaleCons);
        scaleCons.gridx = 1;
        scalePanel.add(alignmentCombo, scaleCons);

        class ScaleModeIconUpdater
            implements ItemListener
        {

            private final Icon               iconfit;
            private final Icon               iconscale;
            private final IlvChartPageEditor editor;

            ScaleModeIconUpdater(IlvChartPageEditor editor, Icon iconfit,
                    Icon iconscale) {
                this.editor = editor;
                this.iconfit = iconfit;
                this.iconscale = iconscale;
            }

            public void itemStateChanged(ItemEvent event) {
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    Icon iconToUse = this.iconfit;
                    if (event.getItem() == editor.scaleModeRadio)
                        iconToUse = this.iconscale;
                    // The alignment choice is enabled only while the scale icon is chosen, that
                    // is, when scaleModeRadio is selected.
                    editor.alignmentCombo.setEnabled(iconToUse == this.iconscale);
                    editor.modeIconLabel.setIcon(iconToUse);
                    editor.modeIconLabel.repaint();
                }
            }
        };

        ScaleModeIconUpdater modeUpdater = new ScaleModeIconUpdater(this, iconfit,
                iconscale);
        fitModeRadio.addItemListener(modeUpdater);
        scaleModeRadio.addItemListener(modeUpdater);
        area.add(scalePanel);
        return area;
    }

    /**
     * Loads the image from "resources/" relative to this class. On any exception it writes the
     * localized error and the exception to standard error and returns null instead of throwing.
     */
    private Icon loadIcon(String name) {
        try {
            Image image = IlvImageUtil.getImageFromFile(this.getClass(),
                    "resources/" + name);
            Icon icon = new ImageIcon(image);

            return icon;
        } catch (Exception e) {
            System.err.println(getMessage("LoadError") + " " + name);
            System.err.println(e);
        }
        return null;
    }

    private void updateControls() {
        // With time steps on the X scale, the date card is shown and the window's X bounds become
        // Dates. The long cast drops any fraction; for example, 1500.7 becomes 1500 ms.
        if (document.getChart().getXScale() != null && document.getChart().getXScale().getStepsDefinition() instanceof IlvTimeStepsDefinition) {
            CardLayout cl = (CardLayout) (cardPanel.getLayout());
            cl.show(cardPanel, "dateChooser");
            xMinDateEditor.setValue(new Date((long)window.getXMin()));
            xMaxDateEditor.setValue(new Date((long)window.getXMax()));            
        } else {
            CardLayout cl = (CardLayout) (cardPanel.getLayout());
            cl.show(cardPanel, "doubleChooser");            
        }
        // The numeric fields are filled in both cases. They are the only source validateFields
        // parses, even while the date card is visible.
        xMinField.setText(Double.toString(window.getXMin()));
        xMaxField.setText(Double.toString(window.getXMax()));
        yMinField.setText(Double.toString(window.getYMin()));
        yMaxField.setText(Double.toString(window.getYMax()));
        // "All" is selected only when the window equals a new IlvDataWindow made from the X axis
        // and first Y axis data ranges. Any other window shows as a custom range.
        if (window.equals(new IlvDataWindow(document.getChart().getXAxis().getDataRange(), document.getChart().getYAxis(0).getDataRange())))
            allRangeRadio.setSelected(true);
        else
            customRangeRadio.setSelected(true);
        repeatScalesBox.setSelected(repeatYScales);
        repeatTitleBox.setSelected(repeatTitle);
        // The page count is shown through the locale number format, for example 3 as "3".
        pagesField.setText(numberFormat.format(pages));
        if (printingChart) {
            printChartRadio.setSelected(true);
        } else {
            printChartAreaRadio.setSelected(true);
        }

        // Only FIT_MODE means fit mode. Any other stored value shows as scale mode, and
        // validateFields writes back only FIT_MODE or SCALE_MODE.
        if (resizeMode == IlvChartPrintableDocument.FIT_MODE) {
            fitModeRadio.setSelected(true);
        } else {
            scaleModeRadio.setSelected(true);
        }

        // Exact float equality picks a preset. Any other factor, for example 1.6f, selects
        // "Custom" and shows "1.6" in the custom field.
        if (resolutionScaleFactor == 1.8f) {
            highResRadio.setSelected(true);
        } else if (resolutionScaleFactor == 1.4f) {
            medResRadio.setSelected(true);
        } else if (resolutionScaleFactor == 1f) {
            lowResRadio.setSelected(true);
        } else {
            customResRadio.setSelected(true);
            customResField.setText(Float.toString(resolutionScaleFactor));
        }

        // Clearing to -1 first lets the loop's failure be detected. An alignment not found in
        // alignmentValues falls back to index 5, the entry "XMax-YMid".
        alignmentCombo.setSelectedIndex(-1);
        for (int i = 0; i < alignmentValues.length; i++)
            if (scalingAlignment == alignmentValues[i]) {
                alignmentCombo.setSelectedIndex(i);
                break;
            }
        if (alignmentCombo.getSelectedIndex() == -1)
            alignmentCombo.setSelectedIndex(5);
    }

    // /////////////////////////////////////////////////////////////////
    // Validate and apply
    // /////////////////////////////////////////////////////////////////

    public boolean validateFields(boolean wantToApply) {
        // Verify data range
        IlvDataWindow datarange;
        // With "All" chosen, the range comes from the current axis data ranges instead of the
        // fields. Otherwise the four fields are parsed in order, and the first failure returns
        // false. A dialog appears only when wantToApply is true.
        if (allRangeRadio.isSelected()) {
            datarange = new IlvDataWindow(document.getChart().getXAxis().getDataRange(), document.getChart().getYAxis(0).getDataRange());
        } else {
            double xmin, xmax, ymin, ymax;
            try {
                xmin = Double.parseDouble(xMinField.getText());
            } catch (NumberFormatException ex) {
                if (wantToApply)
                    JOptionPane.showMessageDialog(this,
                            getMessage("InvalidMinXValue"));
                return false;
            }
            try {
                xmax = Double.parseDouble(xMaxField.getText());
            } catch (NumberFormatException ex) {
                if (wantToApply)
                    JOptionPane.showMessageDialog(this,
                            getMessage("InvalidMaxXValue"));
                return false;
            }
            try {
                ymin = Double.parseDouble(yMinField.getText());
            } catch (NumberFormatException ex) {
                if (wantToApply)
                    JOptionPane.showMessageDialog(this,
                            getMessage("InvalidMinYValue"));
                return false;
            }
            try {
                ymax = Double.parseDouble(yMaxField.getText());
            } catch (NumberFormatException ex) {
                if (wantToApply)
                    JOptionPane.showMessageDialog(this,
                            getMessage("InvalidMaxYValue"));
                return false;
            }
            // Only min greater than max is rejected. Equal bounds, such as 3 to 3, pass.
            if (xmin > xmax) {
                if (wantToApply)
                    JOptionPane.showMessageDialog(this,
                            getMessage("InvalidXRange"));
                return false;
            }
            if (ymin > ymax) {
                if (wantToApply)
                    JOptionPane.showMessageDialog(this,
                            getMessage("InvalidYRange"));
                return false;
            }
            // The checked bounds become a new window, compared below against the stored one.
            datarange = new IlvDataWindow(xmin, xmax, ymin, ymax);
        }

        // Verify repeat Y scales
        boolean rys = repeatScalesBox.isSelected();

        // Verify repeat title
        boolean repeat = repeatTitleBox.isSelected();

        // Verify print chart
        boolean printChart = printChartRadio.isSelected();

        // Verify Number of pages
        int np;
        try {
            // The text must be a plain integer; for example, "2" passes and "2.5" fails here. This
            // method does not check the 0–99 field bounds.
            np = Integer.parseInt(pagesField.getText());
        } catch (NumberFormatException ex) {
            if (wantToApply)
                JOptionPane.showMessageDialog(this,
                        getMessage("InvalidNPages"));
            return false;
        }

        // Verify resolution
        float res;
        try {
            // Each preset radio maps back to its constant. Only the custom factor is parsed, and
            // this method does not check its range.
            if (highResRadio.isSelected()) {
                res = 1.8f;
            } else if (medResRadio.isSelected()) {
                res = 1.4f;
            } else if (lowResRadio.isSelected()) {
                res = 1f;
            } else {
                res = Float.parseFloat(customResField.getText());
            }
        } catch (NumberFormatException ex) {
            if (wantToApply)
                JOptionPane.showMessageDialog(this,
                        getMessage("InvalidResolution"));
            return false;
        }

        // Verify resizemode
        int mode;
        // Fit mode is stored as FIT_MODE. Everything else is stored as SCALE_MODE.
        if (fitModeRadio.isSelected()) {
            mode = IlvChartPrintableDocument.FIT_MODE;
        } else {
            mode = IlvChartPrintableDocument.SCALE_MODE;
        }
        int align;
        int index = alignmentCombo.getSelectedIndex();
        // No selection maps to alignment value 5.
        align = (index != -1) ? alignmentValues[index] : 5;

        // Compares each candidate against the stored field, the window by equals and the factor by
        // exact float comparison. If nothing differs, an apply call changes no state.
        boolean modified = (!datarange.equals(window)
                || rys != repeatYScales || np != pages
                || printChart != printingChart || mode != resizeMode
                || repeat != repeatTitle || res != resolutionScaleFactor || align != scalingAlignment);

        // Stored values change only when the caller asks to apply and something differs, and only
        // after every check above has passed.
        if (wantToApply && modified) {
            repeatYScales = rys;
            repeatTitle = repeat;
            pages = np;
            // Copies the bounds into the existing window instead of replacing it, so holders of
            // the getPrintedWindow result see the new range.
            window.xRange.set(datarange.xRange.getMin(), datarange.xRange.getMax());
            window.yRange.set(datarange.yRange.getMin(), datarange.yRange.getMax());
            printingChart = printChart;
            resizeMode = mode;
            resolutionScaleFactor = res;
            scalingAlignment = align;
        }
        // When applying, a valid form returns true whether or not anything changed. When only
        // checking, it returns whether the controls differ from the stored values. Invalid input
        // returns false in both cases.
        return (wantToApply || modified);
    }

    /**
     * Returns the live window object that validateFields updates in place, not a snapshot.
     */
    public IlvDataWindow getPrintedWindow() {
        return window;
    }

    public boolean getRepeatYScales() {
        return repeatYScales;
    }

    public boolean getRepeatTitle() {
        return repeatTitle;
    }

    public int getPages() {
        return pages;
    }

    public boolean isPrintingChart() {
        return printingChart;
    }

    public int getResizeMode() {
        return resizeMode;
    }

    public float getResolutionScaleFactor() {
        return resolutionScaleFactor;
    }

    public int getScalingAlignment() {
        return scalingAlignment;
    }
}
