/*
 * Builds a Swing panel for editing text attributes: font family and size through a
 * FontFamilySizeComponents, style, color, horizontal and vertical alignment, and an optional
 * caller-supplied preview component. The constructor puts separate sub-panels into a
 * GridBagLayout, and a flags bitmask decides which optional parts appear. The combo boxes and
 * color buttons report to actionPerformed, which records the first real change of each attribute
 * in a one-way flag and stars the matching label. Callers read the selections and the is...Changed
 * flags afterwards, and setPanelEnabled greys out every control at once.
 */
package beldetia.marvin.common.swing.modules;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.util.SwingUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

public class FontAttrPanel extends JPanel implements ActionListener {
    /**
     * Each flag is one bit, so flags can be OR'ed: F_COLOR|F_ALIGNMENT is 10 and shows the color
     * row and the alignment combos. F_NO_STYLE hides the style row, and F_FONT_LINE puts the style
     * on the family/size line.
     */
    public static final int F_NO_STYLE = 1;
    public static final int F_COLOR = 2;
    public static final int F_FONT_LINE = 4;
    public static final int F_ALIGNMENT = 8;

    /**
     * This is loaded once in the static block, and the process exits if the bundle is missing, so
     * every later getString call assumes it exists.
     */
    private static final ResourceBundle resourceBundle;

    private String title;

    private FontFamilySizeComponents fontFamilySize;

    private JLabel styleLabel;
    /**
     * This is the baseline style index; actionPerformed compares the combo selection against it to
     * detect a user change.
     */
    private int styleIndex;
    private JComboBox styleCombo;
    private String selectedStyleName;
    /**
     * Only the first differing user selection sets this, and no method here clears it, so it
     * reports whether the style was ever changed since construction.
     */
    private boolean styleChanged = false;

    private JLabel colorLabel;
    private JButton colorButton;
    /**
     * This is the current text color; null means no explicit color, as after the reset button.
     */
    private Color textColor;
    private boolean colorChanged = false;
    private JButton resetColorButton;

    private JLabel alignLabel;
    private JComboBox halignCombo;
    private boolean halignChanged = false;
    private int halignIndex;
    private JComboBox valignCombo;
    private boolean valignChanged = false;
    private int valignIndex;

    /**
     * It is indexed by the java.awt.Font style constants (PLAIN 0, BOLD 1, ITALIC 2, BOLD|ITALIC
     * 3), so a style combo index is directly a Font style value.
     */
    private static final String[] styleNames;
    private static final String[] alignNames;
    private static final String[] valignNames;

    static {
        ResourceBundle bundle = null;
        try {
            bundle = MolPanel.getResourceBundle(FontAttrPanel.class.getName());
        } catch (MissingResourceException e) {
            System.err.println("FontAttrPanel.properties not found");
            System.exit(1);
        }
        resourceBundle = bundle;

        styleNames = new String[4];
        styleNames[Font.PLAIN] = bundle.getString("fontStyle.Plain");
        styleNames[Font.BOLD] = bundle.getString("fontStyle.Bold");
        styleNames[Font.ITALIC] = bundle.getString("fontStyle.Italic");
        styleNames[Font.BOLD|Font.ITALIC] = bundle.getString("fontStyle.BoldItalic");
        // index order: left, center, right
        alignNames = new String[3];
        alignNames[0] = bundle.getString("alignment.left");
        alignNames[2] = bundle.getString("alignment.right");
        alignNames[1] = bundle.getString("alignment.center");
        // index order: top, center, bottom
        valignNames = new String[3];
        valignNames[0] = bundle.getString("alignment.top");
        valignNames[2] = bundle.getString("alignment.bottom");
        valignNames[1] = bundle.getString("alignment.center");
    }

    /**
     * selectedFontStyle must be 0..3 and halign/valign 0..2, since they are used directly as combo
     * indexes; -1 leaves a combo empty and other values make JComboBox.setSelectedIndex throw. A
     * null title skips the decorated border, and a null fontComponent leaves the preview area
     * empty.
     */
    public FontAttrPanel(String title, int flags, String selectedFontFamily,
                         int selectedFontStyle, double selectedFontSize,
                         Color selectedFontColor, int halign, int valign,
                         Component fontComponent) {
        this.title = title;
        if (title != null) {
            SwingUtil.decorateSubPanel(this, title);
        }

        GridBagLayout layout = new GridBagLayout();
        setLayout(layout);

        JPanel fontFamilyStyleSizePanel = buildFontPanel(flags, selectedFontFamily,
                                                         selectedFontSize, selectedFontStyle);

        // constr is shared: buildColorPanel changes it to place the color panel, and the later
        // rows reuse it.
        GridBagConstraints constr = SwingUtil.createTopLeftConstraints();
        constr.gridwidth = 2;
        constr.gridheight = 2;
        add(fontFamilyStyleSizePanel);
        layout.setConstraints(fontFamilyStyleSizePanel, constr);

        // With F_COLOR, buildColorPanel shrinks constr to one cell and moves it two columns right
        // of the font panel; without it constr is unchanged, so the empty color panel gets the
        // same cell as the font panel.
        JPanel colorPanel = buildColorPanel(flags, selectedFontColor, constr);
        add(colorPanel);
        layout.setConstraints(colorPanel, constr);

        constr.fill = GridBagConstraints.BOTH;
        constr.gridwidth = 1;
        constr.gridheight = 1;
        constr.weightx = 1.0;
        constr.weighty = 1.0;
        // The following panels go one row down in column 2, beside the second row spanned by the
        // font panel, and take the spare space through the weights.
        constr.gridy++;
        constr.gridx = 2;

        if ((flags & F_ALIGNMENT) != 0) {
            JPanel alignPanel = buildAlignPanel(flags, halign, valign);
            add(alignPanel);
            layout.setConstraints(alignPanel, constr);
            // The preview moves down a row only when the alignment panel has taken this one.
            constr.gridy++;
        }
        JPanel fontComponentPanel = buildComponentPanel(fontComponent);
        add(fontComponentPanel);
        layout.setConstraints(fontComponentPanel, constr);
    }

    /**
     * The family/size components go in one row, then the style label and combo go either on the
     * same row (F_FONT_LINE) or on a new row starting at column 0.
     */
    private JPanel buildFontPanel(int flags, String selectedFontFamily, double selectedFontSize, int selectedFontStyle) {
        JPanel panel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constr = SwingUtil.createTopLeftConstraints();
        panel.setLayout(layout);
        constr.insets.right = 10;

        fontFamilySize = new FontFamilySizeComponents(resourceBundle.getString("fontLabel"),
                                                      selectedFontFamily,
                                                      resourceBundle.getString("fontSizeLabel"),
                                                      selectedFontSize);
        JComponent[] components = fontFamilySize.getJComponents();
        for (int i = 0; i < components.length; i++) {
            panel.add(components[i]);
            layout.setConstraints(components[i], constr);
            constr.gridx++;
        }

        // The style combo is built even with F_NO_STYLE because getSelectedStyle, getSelectedFont
        // and setPanelEnabled use it unconditionally; it is then just not added to the panel.
        styleCombo = new JComboBox(styleNames);
        styleIndex = selectedFontStyle;
        styleCombo.setSelectedIndex(styleIndex);
        styleCombo.setActionCommand("fontStyle");
        // The listener is attached after the initial selection so that setup does not count as a
        // user change.
        styleCombo.addActionListener(this);
        if ((flags & F_NO_STYLE) == 0) {
            styleLabel = new JLabel(resourceBundle.getString("fontStyleLabel"));
            if ((flags & F_FONT_LINE) != 0) {
                // After the loop, gridx already points at the next free column, so this extra step
                // leaves one empty column between the size and the style.
                constr.gridx++;
            }
            else {
                // On its own row, the label fills horizontally and is right-aligned, so it sits
                // against the combo.
                constr.gridx = 0;
                constr.gridy++;
                constr.insets.top = 5;
                constr.fill = GridBagConstraints.HORIZONTAL;
                constr.weightx = 1.0;
                styleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            }
            panel.add(styleLabel);
            layout.setConstraints(styleLabel, constr);
            constr.gridx++;
            // These are reset so the combo keeps its preferred width even though the label was set
            // to fill.
            constr.fill = GridBagConstraints.NONE;
            constr.weightx = 0.0;
            panel.add(styleCombo);
            layout.setConstraints(styleCombo, constr);
        }
        return panel;
    }

    /**
     * It writes into the caller's constr as well as its own colorConstr; the constructor shows how
     * this places the panel.
     */
    private JPanel buildColorPanel(int flags, Color initialColor, GridBagConstraints constr) {
        JPanel panel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints colorConstr = SwingUtil.createTopLeftConstraints();
        colorConstr.insets.right = 10;
        panel.setLayout(layout);

        colorLabel = new JLabel(resourceBundle.getString("colorLabel"));
        textColor = initialColor;
        // The color button and label are always built, so colorButton is non-null after
        // construction and setTextColor/setTextColorProp always take effect; only the reset button
        // depends on F_COLOR.
        colorButton = FontAttrPanel.createColorChooser(this, "textColor", textColor);
        colorChanged = false;
        if ((flags & F_COLOR) != 0) {
            constr.gridwidth = 1;
            constr.gridheight = 1;
            colorConstr.gridx++;
            colorConstr.insets.top = 0;
            constr.insets.left = 10;
            constr.gridx += 2;
            panel.add(colorLabel);
            layout.setConstraints(colorLabel, colorConstr);
            colorConstr.gridx++;
            panel.add(colorButton);
            layout.setConstraints(colorButton, colorConstr);
            colorConstr.gridx++;
            // Weights on the last cell let the reset button's cell take the extra space, keeping
            // the label and color button together.
            colorConstr.weightx = 1.0;
            colorConstr.weighty = 1.0;
            resetColorButton = createResetColorButton(this, "resetTextColor");
            panel.add(resetColorButton);
            layout.setConstraints(resetColorButton, colorConstr);
        }
        return panel;
    }

    /**
     * halign and valign are combo indexes 0..2, in the order of alignNames and valignNames. The
     * change flags are reset here because this is where their baselines halignIndex and
     * valignIndex are set.
     */
    private JPanel buildAlignPanel(int flags, int halign, int valign) {
        JPanel panel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constr = SwingUtil.createTopLeftConstraints();
        panel.setLayout(layout);

        halignChanged = false;
        valignChanged = false;
        constr.insets.right = 10;
        constr.insets.top = 5;
        halignCombo = new JComboBox(alignNames);
        halignIndex = halign;
        halignCombo.setSelectedIndex(halignIndex);
        halignCombo.setActionCommand("halign");
        halignCombo.addActionListener(this);

        valignCombo = new JComboBox(valignNames);
        valignIndex = valign;
        valignCombo.setSelectedIndex(valignIndex);
        valignCombo.setActionCommand("valign");
        valignCombo.addActionListener(this);

        alignLabel = new JLabel(resourceBundle.getString("alignLabel"));
        panel.add(alignLabel);
        layout.setConstraints(alignLabel, constr);
        constr.gridx++;
        constr.fill = GridBagConstraints.NONE;
        constr.weightx = 0.0;
        panel.add(halignCombo);
        layout.setConstraints(halignCombo, constr);
        constr.gridx++;
        panel.add(valignCombo);
        layout.setConstraints(valignCombo, constr);
        return panel;
    }

    /**
     * The preview component takes the panel's colors so it blends in, and it is anchored to the
     * bottom-right of its cell.
     */
    private static JPanel buildComponentPanel(Component fontComponent) {
        JPanel panel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        panel.setLayout(layout);
        if (fontComponent != null) {
            GridBagConstraints constr = new GridBagConstraints();
            constr.gridx = 0;
            constr.gridy = 0;
            constr.weightx = 1.0;
            constr.weighty = 1.0;
            constr.anchor = GridBagConstraints.SOUTHEAST;
            fontComponent.setBackground(panel.getBackground());
            fontComponent.setForeground(panel.getForeground());
            panel.add(fontComponent);
            layout.setConstraints(fontComponent, constr);
        }
        return panel;
    }

    /**
     * Each combo handler records only the first selection that differs from its baseline. The flag
     * then blocks later updates, which also stops markLabelChanged, which adds a star on each
     * call, from stacking stars on a label.
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd.equals("fontStyle")) {
            if (!styleChanged && styleIndex != styleCombo.getSelectedIndex()) {
                styleIndex = styleCombo.getSelectedIndex();
                styleChanged = true;
                FontFamilySizeComponents.markLabelChanged(styleLabel);
            }
        }
        else if (cmd.equals("textColor")) {
            Color chooserColor = JColorChooser.showDialog(this,
                                                          MolPanel.getColorChooserTitle(),
                                                          textColor != null ? textColor : Color.WHITE);
            if (chooserColor != null) {
                setTextColorProp(chooserColor);
            }
        }
        else if (cmd.equals("resetTextColor")) {
            // Null clears the color; on the button, setBackground(null) falls back to the parent's
            // background.
            setTextColorProp(null);
        }
        else if (cmd.equals("halign")) {
            if (!halignChanged && halignIndex != halignCombo.getSelectedIndex()) {
                halignIndex = halignCombo.getSelectedIndex();
                halignChanged = true;
                // Both alignment combos share one label, so only whichever of the two changes
                // first stars it.
                if (!valignChanged) {
                    FontFamilySizeComponents.markLabelChanged(alignLabel);
                }
            }
        }
        else if (cmd.equals("valign")) {
            if (!valignChanged && valignIndex != valignCombo.getSelectedIndex()) {
                valignIndex = valignCombo.getSelectedIndex();
                valignChanged = true;
                if (!halignChanged) {
                    FontFamilySizeComponents.markLabelChanged(alignLabel);
                }
            }
        }
    }

    public String getSelectedFontFamily() {
        return fontFamilySize.getSelectedFontFamily();
    }

    public void setFontFamilyLabel(String label) {
        fontFamilySize.setFontFamilyLabel(label);
    }

    public void setFontFamilyToolTip(String tooltip) {
        fontFamilySize.setFontFamilyToolTip(tooltip);
    }

    public void setSizeLabel(String label) {
        fontFamilySize.setSizeLabel(label);
    }

    public void setSizeToolTip(String tooltip) {
        fontFamilySize.setSizeToolTip(tooltip);
    }

    public void setSelectedFontFamily(String fontFamily) {
        fontFamilySize.setSelectedFontFamily(fontFamily);
    }

    /**
     * Because styleNames is indexed by Font style constants, the index is the style to pass to
     * Font, e.g. 3 for bold italic.
     */
    public int getSelectedStyle() {
        return styleCombo.getSelectedIndex();
    }

    public void setSelectedStyle(int selectedStyle) {
        // styleIndex is updated before the selection, so the action event the combo fires finds no
        // difference and a programmatic change is not flagged as a user change.
        styleIndex = selectedStyle;
        styleCombo.setSelectedIndex(styleIndex);
    }

    public String getSelectedStyleStr(){
        return (String)styleCombo.getSelectedItem();
    }

    /**
     * Only an exact match to one of the localized style names selects; unknown text leaves the
     * selection as it is. styleIndex is not updated here, so actionPerformed compares the new
     * selection with the old baseline.
     */
    public void setSelectedStyleStr(String styleStr){
        for (int i = 0; i < styleCombo.getItemCount(); i++) {
            if (styleCombo.getItemAt(i).equals(styleStr)) {
                styleCombo.setSelectedItem(styleStr);
            }
        }
    }

    public double getSelectedSize() {
        return fontFamilySize.getSelectedSize();
    }

    public void setSelectedSize(double fontSize) {
        fontFamilySize.setSelectedSize(fontSize);
    }

    /**
     * It combines the family and size from fontFamilySize with the style index from the combo;
     * fontFamilySize caches the Font per family, style and size.
     */
    public Font getSelectedFont() {
        return fontFamilySize.getSelectedFont(getSelectedStyle());
    }

    public Color getSelectedColor() {
        return textColor;
    }

    /**
     * Only the field changes here: the button color and colorChanged stay as they are, unlike
     * setTextColor and setTextColorProp.
     */
    public void setSelectedColor(Color color) {
        this.textColor = color;
    }

    public boolean isFontFamilyChanged() {
        return fontFamilySize.isFontFamilyChanged();
    }

    public boolean isFontStyleChanged() {
        return styleChanged;
    }

    public boolean isFontSizeChanged() {
        return fontFamilySize.isFontSizeChanged();
    }

    public boolean isColorChanged() {
        return colorChanged;
    }

    public int getSelectedHalign() {
        return halignCombo.getSelectedIndex();
    }

    public boolean isHalignChanged() {
        return halignChanged;
    }

    public int getSelectedValign() {
        return valignCombo.getSelectedIndex();
    }

    public boolean isValignChanged() {
        return valignChanged;
    }

    /**
     * This public factory can serve other listeners too; the icon is loaded from the classpath,
     * and the button background shows the given color.
     */
    public static JButton createColorChooser(ActionListener actionListener,
                                             String actionCommand,
                                             Color color) {
        JButton button = new JButton(resourceBundle.getString("colorChoose"));
        button.setToolTipText(resourceBundle.getString("colorChooseToolTip"));
        button.setActionCommand(actionCommand);
        button.addActionListener(actionListener);
        button.setIcon(new ImageIcon(FontAttrPanel.class.getResource("/beldetia/icons/marvin/color16.png")));
        button.setBackground(color);
        return button;
    }

    public static JButton createResetColorButton(ActionListener actionListener,
                                                 String actionCommand) {
        return createButton(actionListener,
                            actionCommand,
                            resourceBundle.getString("colorResetToolTip"));
    }

    private static JButton createButton(ActionListener actionListener, String actionCommand, String tooltip) {
        JButton button = new JButton(resourceBundle.getString("reset"));
        button.setActionCommand(actionCommand);
        button.setToolTipText(tooltip);
        button.addActionListener(actionListener);
        return button;
    }

    /**
     * It applies a user's color choice: it updates the field and the button, and flags the change
     * and stars the label only once.
     */
    public void setTextColorProp(Color color) {
        if (colorButton != null) {
            textColor = color;
            colorButton.setBackground(color);
            if (!colorChanged) {
                colorChanged = true;
                FontFamilySizeComponents.markLabelChanged(colorLabel);
            }
        }
    }

    /**
     * It makes the same update as setTextColorProp but flags no change, for setting the color from
     * code.
     */
    public void setTextColor(Color color) {
        if (colorButton != null) {
            textColor = color;
            colorButton.setBackground(color);
        }
    }

    /**
     * Swing's setEnabled does not cascade to children, so this walks the direct sub-panels, the
     * family/size components and their children, then each named control. When disabled, the panel
     * gets a gray titled border; when enabled, the decorated border is restored.
     */
    public void setPanelEnabled(boolean enabled) {
        setEnabled(enabled);
        if (!enabled) {
            setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(null, title,
                                                 TitledBorder.LEADING, TitledBorder.TOP,
                                                 null, Color.gray),
                BorderFactory.createEmptyBorder(0, 5, 5, 5)));
        }
        else {
            SwingUtil.decorateSubPanel(this, title);
        }

        int cnt = getComponentCount();
        for (int i = 0; i < cnt; i++) {
            getComponent(i).setEnabled(enabled);
        }
        JComponent[] jcomps = fontFamilySize.getJComponents();
        for (int i = 0; i < jcomps.length; i++) {
            JComponent comp = jcomps[i];
            int scnt = comp.getComponentCount();
            for (int j = 0; j < scnt; j++) {
                comp.getComponent(j).setEnabled(enabled);
            }
            comp.setEnabled(enabled);
        }
        // The null checks cover controls built only for some flags: styleLabel without F_NO_STYLE,
        // resetColorButton with F_COLOR, and the alignment controls with F_ALIGNMENT.
        if (styleLabel != null) {
            styleLabel.setEnabled(enabled);
        }
        styleCombo.setEnabled(enabled);
        colorLabel.setEnabled(enabled);
        colorButton.setEnabled(enabled);
        if (resetColorButton != null) {
            resetColorButton.setEnabled(enabled);
        }
        if (alignLabel != null) {
            alignLabel.setEnabled(enabled);
        }
        if (halignCombo != null) {
            halignCombo.setEnabled(enabled);
        }
        if (valignCombo != null) {
            valignCombo.setEnabled(enabled);
        }
    }
}
