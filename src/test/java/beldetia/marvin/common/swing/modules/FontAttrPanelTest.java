/*
 * Builds font attribute panels and font family and size components on the event thread and checks
 * them through their Swing children. The tests drive combo boxes by their position in the
 * component tree, read the results back through the panel's getters, and count the stars that mark
 * changed labels. Other tests check which rows the flags give, greying when disabled, size-list
 * edge cases and the default locale, the order of listener events, and a properties file filter.
 */
package beldetia.marvin.common.swing.modules;

import static beldetia.marvin.GuiTestUtil.*;
import static org.junit.Assert.*;

import beldetia.marvin.util.GraphicsUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

import org.junit.Test;

public class FontAttrPanelTest {
    /**
     * Every panel starts from the same title, font, colour and trailing ints, so only the flags
     * and the optional component vary between tests.
     */
    private static FontAttrPanel panel(final int flags, final Component component) {
        return onEdt(new Callable<FontAttrPanel>() {
            public FontAttrPanel call() {
                return new FontAttrPanel("Text", flags, "Serif", Font.ITALIC, 14, Color.blue, 2, 1, component);
            }
        });
    }

    /**
     * findAll walks children depth first in getComponents order, so list indices follow layout
     * order: 0 family, 1 size, 2 style, then the alignment boxes.
     */
    private static List<JComboBox> combos(FontAttrPanel panel) {
        return findAll(panel, JComboBox.class);
    }

    private static void select(final JComboBox box, final int index) {
        onEdt(new Runnable() {
            public void run() {
                box.setSelectedIndex(index);
            }
        });
    }

    /**
     * Counts the stars in the first label containing the text: "Size:*" split with limit -1 keeps
     * the trailing empty piece, giving ["Size:", ""], so 2 - 1 = 1 star; without -1 a trailing
     * star would count as 0.
     */
    private static int stars(FontAttrPanel panel, String label) {
        for (JLabel l : findAll(panel, JLabel.class)) {
            if (l.getText().contains(label)) {
                return l.getText().split("\\*", -1).length - 1;
            }
        }
        throw new AssertionError("no label " + label);
    }

    @Test
    public void alignmentPanelWithComponentReportsTheChosenText() {
        JLabel sample = new JLabel("sample");
        FontAttrPanel panel = panel(FontAttrPanel.F_ALIGNMENT | FontAttrPanel.F_COLOR, sample);
        // The passed component is expected one container below the panel, not as a direct child.
        assertTrue(sample.getParent().getParent() == panel);
        List<JComboBox> boxes = combos(panel);
        assertEquals(5, boxes.size());
        // Boxes 3 and 4 are the horizontal and vertical alignment boxes.
        select(boxes.get(3), 0);
        select(boxes.get(4), 2);
        assertTrue(panel.isHalignChanged() && panel.isValignChanged());
        assertEquals(0, panel.getSelectedHalign());
        assertEquals(2, panel.getSelectedValign());
        // Two alignment changes still mark the shared label only once.
        assertEquals(1, stars(panel, "Alignment:"));
        assertFalse(panel.isFontStyleChanged());
        // An untouched font must equal the constructor's Serif italic 14, built the same way
        // through deriveFont.
        assertEquals(GraphicsUtil.newFont("Serif", Font.ITALIC, 14), panel.getSelectedFont());
    }

    @Test
    public void flagsShowWhatTheyName() {
        FontAttrPanel plain = panel(0, null);
        // With no flags only the family, size and style boxes exist, and style sits on row 1;
        // F_FONT_LINE moves it up to row 0.
        assertEquals(3, combos(plain).size());
        assertNull(find(plain, JLabel.class, "Color:"));
        assertEquals(1, row(find(plain, JLabel.class, "Style:")));
        assertEquals(0, row(find(panel(FontAttrPanel.F_FONT_LINE, null), JLabel.class, "Style:")));
        FontAttrPanel noStyle = panel(FontAttrPanel.F_NO_STYLE | FontAttrPanel.F_COLOR, null);
        // F_NO_STYLE drops the style box and label, leaving two boxes.
        assertEquals(2, combos(noStyle).size());
        assertNull(find(noStyle, JLabel.class, "Style:"));
        assertNotNull(find(noStyle, JLabel.class, "Color:"));
    }

    private static int row(JComponent c) {
        // Reads gridy from the parent's GridBagLayout; any other layout makes the cast fail.
        return ((GridBagLayout)c.getParent().getLayout()).getConstraints(c).gridy;
    }

    @Test
    public void changesMarkTheirLabelOnce() {
        FontAttrPanel panel = panel(FontAttrPanel.F_COLOR, null);
        List<JComboBox> boxes = combos(panel);
        // Picks an index other than the current one, so the family changes whatever fonts are
        // installed.
        select(boxes.get(0), boxes.get(0).getSelectedIndex() == 0 ? 1 : 0);
        // Size and style are changed and then changed back; the flags must stay set and each label
        // keep one star.
        select(boxes.get(1), 0);
        select(boxes.get(1), 1);
        // The style box is indexed by Font constants, so BOLD selects index 1 and PLAIN index 0.
        select(boxes.get(2), Font.BOLD);
        select(boxes.get(2), Font.PLAIN);
        panel.setTextColorProp(Color.red);
        panel.setTextColorProp(Color.green);
        assertTrue(panel.isFontFamilyChanged() && panel.isFontSizeChanged());
        assertTrue(panel.isFontStyleChanged() && panel.isColorChanged());
        for (String label : new String[] {"Font:", "Size:", "Style:", "Color:"}) {
            assertEquals(label, 1, stars(panel, label));
        }
        assertEquals(Font.PLAIN, panel.getSelectedStyle());
        assertEquals(6.0, panel.getSelectedSize(), 0);

        // Reset must leave no chosen colour, so getSelectedColor returns null.
        click(panel, "Reset");
        assertNull(panel.getSelectedColor());
    }

    @Test
    public void disabledPanelIsGreyedAndRestored() {
        final FontAttrPanel panel = panel(FontAttrPanel.F_COLOR, null);
        onEdt(new Runnable() {
            public void run() {
                panel.setPanelEnabled(false);
            }
        });
        // When disabled, the title turns grey and every box and the colour label is disabled.
        assertEquals(Color.gray, title(panel).getTitleColor());
        for (JComboBox box : combos(panel)) {
            assertFalse(box.isEnabled());
        }
        assertFalse(find(panel, JLabel.class, "Color:").isEnabled());
        onEdt(new Runnable() {
            public void run() {
                panel.setPanelEnabled(true);
            }
        });
        // When enabled again, the grey goes, the title text is unchanged and the controls are
        // active.
        assertNotEquals(Color.gray, title(panel).getTitleColor());
        assertEquals("Text", title(panel).getTitle());
        assertTrue(combos(panel).get(2).isEnabled() && find(panel, JLabel.class, "Color:").isEnabled());
    }

    private static TitledBorder title(FontAttrPanel panel) {
        // The border is a compound border with the titled border outside, as
        // SwingUtil.decorateSubPanel builds it.
        return (TitledBorder)((CompoundBorder)panel.getBorder()).getOutsideBorder();
    }

    @Test
    public void familyAndSizeChoicesFollowTheirRules() {
        FontFamilySizeComponents fs = onEdt(new Callable<FontFamilySizeComponents>() {
            public FontFamilySizeComponents call() {
                // An unknown family falls back to the first installed family, and size 17 appears
                // between 16 and 18.
                return new FontFamilySizeComponents("Font:", "No Such Family", "Size:", 17);
            }
        });
        String first = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()[0];
        assertEquals(first, fs.getSelectedFontFamily());
        JComboBox sizes = (JComboBox)fs.getJComponents()[3];
        assertEquals("17", sizes.getSelectedItem());
        assertEquals("16", sizes.getItemAt(sizes.getSelectedIndex() - 1));
        assertEquals("18", sizes.getItemAt(sizes.getSelectedIndex() + 1));
        // Size 0 clears the selection and reads back as 0; a size above the list selects its last
        // entry.
        fs.setSelectedSize(0);
        assertEquals(-1, sizes.getSelectedIndex());
        assertEquals(0.0, fs.getSelectedSize(), 0);
        fs.setSelectedSize(100);
        assertEquals(sizes.getItemCount() - 1, sizes.getSelectedIndex());
        assertEquals("12", FontFamilySizeComponents.formatFontSize(12.0));
        Locale locale = Locale.getDefault();
        // Under a German locale 12.5 must still read back as 12.5; finally restores the default
        // for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            fs.setSelectedSize(12.5);
            assertEquals(12.5, fs.getSelectedSize(), 0);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void listenersHearTheChoiceThenThePopupClosing() {
        final List<String> heard = new ArrayList<String>();
        FontFamilySizeComponents fs = new FontFamilySizeComponents(null, "Serif", null, 12);
        fs.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                heard.add(e.getActionCommand());
            }
        });
        // With null labels, index 1 is the size box, as the first heard command shows.
        select((JComboBox)fs.getJComponents()[1], 0);
        // Polls up to 100 times at 50 ms and stops once two commands are heard, because the
        // popup-closed event comes after the choice.
        for (int i = 0; i < 100 && heard.size() < 2; i++) {
            pause(50);
        }
        assertEquals("[fontSize, fontFamilySizePopupClosed]", heard.toString());
    }

    @Test
    public void propertiesFilterAcceptsFoldersAndPropertiesFiles() {
        PropertiesFileFilter filter = new PropertiesFileFilter();
        // The folder is accepted, the extension match ignores case, and a name without a dot is
        // rejected.
        assertTrue(filter.accept(new File("target")));
        assertTrue(filter.accept(new File("a.Properties")));
        assertFalse(filter.accept(new File("a.txt")));
        assertFalse(filter.accept(new File("properties")));
    }
}
