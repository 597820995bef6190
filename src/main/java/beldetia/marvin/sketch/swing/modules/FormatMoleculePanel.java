/*
 * Builds a Swing panel that edits atom font and color and bond thickness and color for three
 * scopes: the current selection, the document's default set 0, or the whole structure. Atoms and
 * bonds carry a set sequence, and each numbered set stores its style in the MDocument and in the
 * painter's MolPainterCommon. When the panel is built, and again whenever a scope button is
 * chosen, the loaders copy the style of the relevant sets into fields and controls. applyChanges
 * then writes the edited values back. For a selection it regroups atoms and bonds into sets,
 * reusing a set with matching attributes or allocating a free sequence. Load and save buttons hand
 * off to dialogs that are loaded by name, and values can come back into the panel through
 * callback("loadAttrPanels").
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.common.swing.modules.FontAttrPanel;
import beldetia.marvin.paint.internal.ColorCollection;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.swing.ActionButton;
import beldetia.marvin.swing.MAction;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.Environment;
import beldetia.marvin.util.GraphicsUtil;
import beldetia.marvin.util.MarvinModule;
import beldetia.marvin.util.SwingUtil;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.graphics.MFont;
import beldetia.util.DotfileUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Serves as the listener for its own radio buttons, action buttons and color buttons, and as the
 * focus listener that validates the thickness field.
 */
public class FormatMoleculePanel extends JPanel implements CallbackIface, ActionListener, FocusListener {
	/**
	 * Shared label and tooltip bundle, filled once by the static block; every widget text is
	 * looked up here.
	 */
	private static final ResourceBundle resources;
	private SketchPanel sketchPanel;
	private JDialog dialog = null;
	/**
	 * Atoms and bonds that a Selected-scope apply acts on; it is empty when the target was neither
	 * a selection, an atom nor a bond.
	 */
	private SelectionMolecule selection;
	private JRadioButton selectedButton;
	private JRadioButton defaultButton;
	private JRadioButton allButton;
	private ActionButton loadButton;
	private ActionButton saveButton;
	private ActionButton resetButton;
	private JPanel bondPanel;
	private FontAttrPanel fontPanel;
	/**
	 * Loaded font baseline. A null family, style -1 or size 0.0 means the inspected sets disagree
	 * on that attribute, and applyChanges compares the panel against these values.
	 */
	private String fontFamily;
	private int fontStyle;
	private double fontSize;
	/**
	 * Current bond thickness, 0.0 when the inspected sets disagree or no bonds were loaded;
	 * initialThickness snapshots the loaded value so a change can be detected.
	 */
	private double bondThickness;
	private double initialThickness;
	private JTextField thicknessField;
	private JLabel thicknessLabel;
	/**
	 * Loaded atom color, null when the sets use the default color or disagree.
	 */
	private Color atomColor;
	private JButton bondColorButton;
	private JButton bondResetButton;
	private JLabel colorLabel;
	/**
	 * Current bond color, where null means the default color; initialBondColor keeps the loaded
	 * value so applyChanges can tell a cleared color from one that was never set.
	 */
	private Color bondColor;
	private Color initialBondColor;
	/**
	 * Ensures the asterisk is added to the bond color label only once.
	 */
	private boolean colorModified;
	/**
	 * Set by the reset-to-default action and cleared by every scope button; it makes applyChanges
	 * regroup the selection onto default colors even when nothing else changed.
	 */
	private boolean resetRequested;

	static {
		ResourceBundle bundle = null;
		// Every label in the panel depends on this bundle, so a missing bundle prints a message
		// and terminates the JVM rather than building a panel without texts.
		try {
			bundle = SketchPanel.getResourceBundle(FormatMoleculePanel.class.getName());
		} catch (MissingResourceException e) {
			System.err.println("FormatMoleculePanel.properties not found");
			System.exit(1);
		}

		resources = bundle;
	}

	public FormatMoleculePanel(SketchPanel sketchPanel, Object target, JDialog dialog) {
		this.colorModified = false;
		this.resetRequested = false;
		this.sketchPanel = sketchPanel;
		// Normalises the target into a SelectionMolecule: a selection is used directly, a single
		// atom or bond is wrapped, and anything else, null included, gives an empty selection.
		if (target instanceof SelectionMolecule) {
			this.selection = (SelectionMolecule)target;
		} else if (target instanceof MolAtom) {
			this.selection = new SelectionMolecule();
			this.selection.add((MolAtom)target);
		} else if (target instanceof MolBond) {
			this.selection = new SelectionMolecule();
			this.selection.add((MolBond)target);
		} else {
			this.selection = new SelectionMolecule();
		}

		this.dialog = dialog;
		// buildLayout reads the selection, so the selection must be set before this call.
		this.buildLayout();
	}

	/**
	 * Only "loadAttrPanels" with a non-null Object[] is handled. Its slots are [0] family, [1]
	 * style name, [2] Double size, [3] text color, [4] Double thickness and [5] bond color. Every
	 * call returns null.
	 */
	public Object callback(String command, Object arg) {
		if (command.equals("loadAttrPanels") && arg != null) {
			Object[] values = (Object[])arg;
			String family = (String)values[0];
			this.fontPanel.setSelectedFontFamily(family);
			String style = (String)values[1];
			this.fontPanel.setSelectedStyleStr(style);
			// The size is truncated before use, so 12.7 becomes 12.0.
			double size = ((Double)values[2]).intValue();
			this.fontPanel.setSelectedSize(size);
			Color color;
			// A color slot may hold a String, which Color.getColor treats as a system property
			// name (an unset property gives null), or an Integer packed RGB; any other type gives
			// null.
			if (values[3] != null) {
				color = null;
				if (values[3] instanceof String) {
					color = Color.getColor((String)values[3]);
				} else if (values[3] instanceof Integer) {
					int rgb = (Integer)values[3];
					color = new Color(rgb);
				}

				this.fontPanel.setTextColorProp(color);
			} else {
				this.fontPanel.setTextColorProp(null);
			}

			double thickness = (Double)values[4];
			// The thickness is taken without the positive check in focusLost, and initialThickness
			// is left unchanged, so applyChanges treats it as an edit.
			this.bondThickness = thickness;
			this.thicknessField.setText(String.valueOf(thickness));
			if (values[5] != null) {
				color = null;
				if (values[5] instanceof String) {
					color = Color.getColor((String)values[5]);
				} else if (values[5] instanceof Integer) {
					int rgb = (Integer)values[5];
					color = new Color(rgb);
				}

				// setBondColor, unlike setBondColorDisplay, marks the color label as modified.
				this.setBondColor(color);
			} else {
				this.setBondColor(null);
			}
		}

		return null;
	}

	/**
	 * Nests grid bags: an outer panel holds mainPanel, which stacks the Selected/Default scope
	 * panel, the All row with the load/save buttons, and the molecule attribute panel. The two
	 * scope buttons must exist before createStylePanel, which reads their selection state.
	 */
	private void buildLayout() {
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
		GridBagConstraints constraints = SwingUtil.createTopLeftConstraints();
		constraints.weightx = 0.0;
		constraints.weighty = 0.0;
		constraints.insets.top = 2;
		constraints.insets.left = 5;
		constraints.insets.right = 5;
		constraints.insets.bottom = 1;
		++constraints.gridy;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		JPanel mainPanel = new JPanel();
		GridBagLayout mainLayout = new GridBagLayout();
		mainPanel.setLayout(mainLayout);
		GridBagConstraints mainConstraints = SwingUtil.createTopLeftConstraints();
		mainConstraints.weightx = 0.0;
		mainConstraints.weighty = 0.0;
		mainConstraints.insets.top = 2;
		mainConstraints.insets.left = 5;
		mainConstraints.insets.right = 5;
		mainConstraints.insets.bottom = 1;
		++mainConstraints.gridy;
		mainConstraints.anchor = GridBagConstraints.NORTHWEST;
		JPanel scopePanel = new JPanel();
		GridBagLayout scopeLayout = new GridBagLayout();
		scopePanel.setLayout(scopeLayout);
		GridBagConstraints scopeConstraints = SwingUtil.createTopLeftConstraints();
		scopeConstraints.fill = GridBagConstraints.BOTH;
		scopeConstraints.insets.top = 8;
		scopeConstraints.insets.bottom = 0;
		scopeConstraints.weightx = 1.0;
		scopeConstraints.weighty = 1.0;
		// With a non-empty selection the Selected scope starts chosen; otherwise it is disabled
		// and Default starts chosen.
		boolean hasSelection = this.selection != null && !this.selection.isEmpty();
		scopePanel.add(this.selectedButton = this.createRadioButton("Selected", hasSelection, "select", "SelectedText"));
		++scopeConstraints.gridy;
		scopeLayout.setConstraints(this.selectedButton, scopeConstraints);
		this.selectedButton.setEnabled(hasSelection);
		scopePanel.add(this.defaultButton = this.createRadioButton("Default", !hasSelection, "default", "DefaultText"));
		++scopeConstraints.gridy;
		scopeLayout.setConstraints(this.defaultButton, scopeConstraints);
		mainPanel.add(scopePanel);
		mainLayout.setConstraints(scopePanel, mainConstraints);
		JPanel allPanel = new JPanel();
		GridBagLayout allLayout = new GridBagLayout();
		allPanel.setLayout(allLayout);
		GridBagConstraints allConstraints = SwingUtil.createTopLeftConstraints();
		allConstraints.fill = GridBagConstraints.BOTH;
		allConstraints.insets.right = 15;
		allPanel.add(this.allButton = this.createRadioButton("All", false, "all", "AllText"));
		allLayout.setConstraints(this.allButton, allConstraints);
		++allConstraints.gridx;
		allLayout.setConstraints(this.createStylePanel(allPanel), allConstraints);
		mainPanel.add(allPanel);
		mainConstraints.insets.top = 5;
		++mainConstraints.gridy;
		mainLayout.setConstraints(allPanel, mainConstraints);
		// Grouping the three radio buttons makes the scopes mutually exclusive, so applyChanges
		// sees exactly one of them selected.
		ButtonGroup group = new ButtonGroup();
		group.add(this.selectedButton);
		group.add(this.defaultButton);
		group.add(this.allButton);
		mainConstraints.insets.top = 13;
		++mainConstraints.gridy;
		JPanel moleculePanel = this.createMoleculePanel();
		mainLayout.setConstraints(moleculePanel, mainConstraints);
		mainPanel.add(moleculePanel);
		add(mainPanel);
		layout.setConstraints(this, constraints);
	}

	/**
	 * The label and tooltip come from bundle keys; the action command routes clicks to
	 * actionPerformed.
	 */
	private JRadioButton createRadioButton(String labelKey, boolean selected, String actionCommand, String toolTipKey) {
		JRadioButton button = new JRadioButton(resources.getString(labelKey), selected);
		button.setActionCommand(actionCommand);
		button.addActionListener(this);
		button.setToolTipText(resources.getString(toolTipKey));
		return button;
	}

	/**
	 * Adds the new panel to the parent first and returns it, so the caller can set its constraints
	 * in the parent's layout.
	 */
	private JPanel createStylePanel(JPanel parent) {
		JPanel panel = new JPanel();
		parent.add(panel);
		GridBagConstraints constraints = SwingUtil.createTopLeftConstraints();
		GridBagLayout layout = new GridBagLayout();
		panel.setLayout(layout);
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets.left = 20;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.gridx = 0;
		constraints.gridy = 0;
		MAction loadAction = new MAction("load", resources.getString("LoadStyle"));
		loadAction.addActionListener(this);
		MAction saveAction = new MAction("save", resources.getString("SaveStyle"));
		saveAction.addActionListener(this);
		// Saving is disabled whenever Environment.UNTRUSTED is set, independent of the scope.
		saveAction.setEnabled(!Environment.UNTRUSTED);
		layout.setConstraints(panel.add(this.loadButton = new ActionButton(loadAction)), constraints);
		this.loadButton.setToolTipText(resources.getString("LoadButtonText"));
		++constraints.gridx;
		layout.setConstraints(panel.add(this.saveButton = new ActionButton(saveAction)), constraints);
		this.saveButton.setToolTipText(resources.getString("SaveButtonText"));
		// Selected or Default is always preselected by buildLayout, so both buttons start
		// disabled; the All branch of actionPerformed enables them later.
		if (!this.selectedButton.isSelected() && !this.defaultButton.isSelected()) {
			this.loadButton.setEnabled(!Environment.UNTRUSTED);
			this.saveButton.setEnabled(!Environment.UNTRUSTED);
		} else {
			this.loadButton.setEnabled(false);
			this.saveButton.setEnabled(false);
		}

		return panel;
	}

	/**
	 * Decides which editors are live from the kind of selection: for isBond the atom font panel is
	 * built disabled; for isAtom the bond controls are disabled; for anything else, including an
	 * empty selection, both are loaded and enabled.
	 */
	private JPanel createMoleculePanel() {
		JPanel panel = SwingUtil.createSubPanel(resources.getString("Molecule"));
		GridBagLayout layout = new GridBagLayout();
		panel.setLayout(layout);
		GridBagConstraints constraints = SwingUtil.createTopLeftConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.insets.right = 5;
		constraints.insets.left = 5;
		constraints.insets.bottom = 5;
		JPanel atomPanel;
		if (this.selection.isBond()) {
			atomPanel = this.createAtomFontPanel(false);
			this.bondPanel = this.createBondPanel(true);
		} else if (this.selection.isAtom()) {
			atomPanel = this.createAtomFontPanel(true);
			this.bondPanel = this.createBondPanel(false);
			// Must follow createBondPanel, because setBondControlsEnabled touches bondPanel and
			// every bond widget.
			this.setBondControlsEnabled(false);
		} else {
			atomPanel = this.createAtomFontPanel(true);
			this.bondPanel = this.createBondPanel(true);
		}

		++constraints.gridy;
		layout.setConstraints(atomPanel, constraints);
		panel.add(atomPanel);
		constraints.insets.top = 3;
		++constraints.gridy;
		layout.setConstraints(this.bondPanel, constraints);
		panel.add(this.bondPanel);
		MAction resetAction = new MAction("resetToDefault", resources.getString("ResetToDefault"));
		resetAction.addActionListener(this);
		++constraints.gridy;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.insets.right = 5;
		layout.setConstraints(panel.add(this.resetButton = new ActionButton(resetAction)), constraints);
		this.resetButton.setToolTipText(resources.getString("ResetToDefaultButtonText"));
		return panel;
	}

	private JPanel createAtomFontPanel(boolean enabled) {
		// With an empty selection fromSelection is false, so the loaders read the default set 0
		// rather than leaving the fields unset.
		if (enabled) {
			this.loadAtomFontSettings(!this.selection.isEmpty());
			this.loadColorSettings(true, !this.selection.isEmpty());
		}

		// A disabled panel is built from whatever the fields already hold; the size is truncated
		// to an int, e.g. 14.6 shows as 14.
		this.fontPanel = new FontAttrPanel(resources.getString("Atoms"), FontAttrPanel.F_COLOR, this.fontFamily, this.fontStyle, (int)this.fontSize, this.atomColor, 0, 0, null);
		this.fontPanel.setFontFamilyLabel(resources.getString("baseFontLabel"));
		this.fontPanel.setSizeLabel(resources.getString("fontScaleLabel"));
		this.fontPanel.setSizeToolTip(resources.getString("fontScaleToolTip"));
		if (!enabled) {
			this.fontPanel.setPanelEnabled(false);
		}

		return this.fontPanel;
	}

	private JPanel createBondPanel(boolean enabled) {
		JPanel panel = SwingUtil.createSubPanel(resources.getString("Bonds"));
		GridBagConstraints constraints = SwingUtil.createTopLeftConstraints();
		GridBagLayout layout = new GridBagLayout();
		panel.setLayout(layout);
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridheight = 3;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.gridx = 0;
		constraints.gridy = 0;
		// Puts the thickness editor in the left column and the color editor in the right, both
		// stretched to fill.
		layout.setConstraints(panel.add(this.createThicknessPanel(enabled)), constraints);
		++constraints.gridx;
		layout.setConstraints(panel.add(this.createBondColorPanel(enabled)), constraints);
		return panel;
	}

	private JPanel createThicknessPanel(boolean enabled) {
		// The thickness is loaded before the field is created so that the field's initial text
		// shows it.
		if (enabled) {
			this.loadBondThickness(!this.selection.isEmpty());
		}

		JPanel panel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		panel.setLayout(layout);
		GridBagConstraints constraints = SwingUtil.createTopLeftConstraints();
		constraints.insets.right = 10;
		this.thicknessLabel = new JLabel(resources.getString("Thickness"));
		layout.setConstraints(panel.add(this.thicknessLabel), constraints);
		panel.add(this.thicknessField = new JTextField(5));
		this.thicknessField.setText(String.valueOf(this.bondThickness));
		// Focus loss is the only point where typed thickness text is parsed into bondThickness.
		this.thicknessField.addFocusListener(this);
		++constraints.gridx;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		layout.setConstraints(this.thicknessField, constraints);
		return panel;
	}

	private JPanel createBondColorPanel(boolean enabled) {
		if (enabled) {
			// With forAtoms false, this loads bondColor and initialBondColor for the chooser
			// button built below.
			this.loadColorSettings(false, !this.selection.isEmpty());
		}

		JPanel panel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		panel.setLayout(layout);
		GridBagConstraints constraints = SwingUtil.createTopLeftConstraints();
		constraints.insets.right = 10;
		this.colorLabel = new JLabel(resources.getString("Colors"));
		layout.setConstraints(panel.add(this.colorLabel), constraints);
		++constraints.gridx;
		this.bondColorButton = FontAttrPanel.createColorChooser(this, "bondcolor", this.bondColor);
		// Cleared after the chooser is built, so the first user change through setBondColor adds
		// the asterisk.
		this.colorModified = false;
		layout.setConstraints(panel.add(this.bondColorButton), constraints);
		++constraints.gridx;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		this.bondResetButton = this.createResetButton("bondreset", "colorResetToolTip");
		layout.setConstraints(panel.add(this.bondResetButton), constraints);
		return panel;
	}

	private void setBondControlsEnabled(boolean enabled) {
		this.bondPanel.setEnabled(enabled);
		if (!enabled) {
			// A disabled panel gets a grey titled border with the same inner padding, while
			// enabling restores the standard sub-panel decoration.
			this.bondPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(null, resources.getString("Bonds"), TitledBorder.LEADING, TitledBorder.TOP, null, Color.gray), BorderFactory.createEmptyBorder(0, 5, 5, 5)));
		} else {
			SwingUtil.decorateSubPanel(this.bondPanel, resources.getString("Bonds"));
		}

		this.thicknessLabel.setEnabled(enabled);
		this.thicknessField.setEnabled(enabled);
		this.bondColorButton.setEnabled(enabled);
		this.colorLabel.setEnabled(enabled);
		this.bondResetButton.setEnabled(enabled);
	}

	// Reads the font shared by the selected atoms (or the default set); attributes that differ stay unset.
	private void loadAtomFontSettings(boolean fromSelection) {
		UserSettings settings = this.sketchPanel.getUserSettings();
		MDocument document = this.sketchPanel.getEditor().getDocument();
		// Start from the "mixed" sentinels; they stay set when fromSelection is true but the
		// selection is empty.
		this.fontFamily = null;
		this.fontStyle = -1;
		this.fontSize = 0.0;
		if (fromSelection && !this.selection.isEmpty()) {
			MolAtom[] atoms = this.selection.getAtomArray();
			int firstSeq = atoms[0].getSetSeq();
			boolean sameSet = true;

			int index;
			// The loop stops at the first atom whose set differs, and index ends one past it. For
			// set sequences [2,2,5,2,7] it stops with index 3.
			for(index = 1; sameSet && index < atoms.length; ++index) {
				if (atoms[index].getSetSeq() != firstSeq) {
					sameSet = false;
				}
			}

			if (!sameSet) {
				int[] seqs = new int[atoms.length];
				// Collects the distinct sequences from the first differing atom onward. For
				// [2,2,5,2,7] seqs becomes [5,2,7], and set 2 (firstSeq) supplies the baseline.
				seqs[0] = atoms[index - 1].getSetSeq();
				int seqCount = 1;

				for(int j = index; j < atoms.length; ++j) {
					boolean found = false;

					for(int k = 0; !found && k < seqCount; ++k) {
						if (atoms[j].getSetSeq() == seqs[k]) {
							found = true;
						}
					}

					if (!found) {
						seqs[seqCount] = atoms[j].getSetSeq();
						++seqCount;
					}
				}

				String family;
				int style;
				double size;
				// A set without a stored font uses the user default: the user's atom font family,
				// plain, at size 12 * atomSize / 0.4, so an atomSize of 0.5 gives 15.
				if (document.getAtomSetFont(firstSeq) != null) {
					family = document.getAtomSetFont(firstSeq).getFamily();
					style = document.getAtomSetFont(firstSeq).getStyle();
					size = document.getAtomSetFont(firstSeq).getSizeDouble();
				} else {
					family = getFontFamilyName(settings.getAtomFont());
					style = Font.PLAIN;
					size = (int)(12.0 * (settings.getAtomSize() / 0.4));
				}

				boolean sameFamily = true;
				boolean sameStyle = true;
				boolean sameSize = true;

				// Stops early once all three attributes are known to differ.
				for(int j = 0; (sameFamily || sameStyle || sameSize) && j < seqCount; ++j) {
					int seq = seqs[j];
					if (document.getAtomSetFont(seq) != null) {
						if (!family.equals(document.getAtomSetFont(seq).getFamily())) {
							sameFamily = false;
						}

						if (style != document.getAtomSetFont(seq).getStyle()) {
							sameStyle = false;
						}

						if (size != document.getAtomSetFont(seq).getSizeDouble()) {
							sameSize = false;
						}
					} else {
						if (!family.equals(getFontFamilyName(settings.getAtomFont()))) {
							sameFamily = false;
						}

						if (style != Font.PLAIN) {
							sameStyle = false;
						}

						if (size != 12.0 * (settings.getAtomSize() / 0.4)) {
							sameSize = false;
						}
					}
				}

				// Only attributes that agree across every set are kept; the rest stay at the
				// sentinels, so the panel shows them unset.
				if (sameFamily) {
					this.fontFamily = family;
				}

				if (sameStyle) {
					this.fontStyle = style;
				}

				if (sameSize) {
					this.fontSize = size;
				}

			} else {
				if (document.getAtomSetFont(firstSeq) != null) {
					this.fontFamily = document.getAtomSetFont(firstSeq).getFamily();
					this.fontStyle = document.getAtomSetFont(firstSeq).getStyle();
					this.fontSize = document.getAtomSetFont(firstSeq).getSizeDouble();
				} else {
					this.fontFamily = getFontFamilyName(settings.getAtomFont());
					this.fontStyle = Font.PLAIN;
					this.fontSize = 12.0 * (settings.getAtomSize() / 0.4);
				}

			}
		} else {
			// The default scope reads set 0, falling back to the user settings when set 0 has no
			// font.
			if (!fromSelection) {
				if (document.getAtomSetFont(0) != null) {
					this.fontFamily = document.getAtomSetFont(0).getFamily();
					this.fontStyle = document.getAtomSetFont(0).getStyle();
					this.fontSize = document.getAtomSetFont(0).getSizeDouble();
				} else {
					this.fontFamily = getFontFamilyName(settings.getAtomFont());
					this.fontStyle = Font.PLAIN;
					this.fontSize = 12.0 * (settings.getAtomSize() / 0.4);
				}

			}
		}
	}

	/**
	 * Loads either atomColor or the bond color pair, using the same single-set and distinct-set
	 * logic as loadAtomFontSettings. A null result means the default color or a disagreement.
	 */
	private void loadColorSettings(boolean forAtoms, boolean fromSelection) {
		MDocument document = this.sketchPanel.getEditor().getDocument();
		if (forAtoms) {
			this.atomColor = null;
		} else {
			this.initialBondColor = null;
			this.bondColor = null;
		}

		if (fromSelection && !this.selection.isEmpty()) {
			MolAtom[] atoms = this.selection.getAtomArray();
			MolBond[] bonds = this.selection.getBondArray();
			// A selection without bonds leaves the bond color null.
			if (!forAtoms && bonds.length == 0) {
				return;
			}

			int firstSeq = forAtoms ? atoms[0].getSetSeq() : bonds[0].getSetSeq();
			int index = 1;
			int count = forAtoms ? atoms.length : bonds.length;

			boolean sameSet;
			for(sameSet = true; sameSet && index < count; ++index) {
				if (forAtoms) {
					if (atoms[index].getSetSeq() != firstSeq) {
						sameSet = false;
					}
				} else if (bonds[index].getSetSeq() != firstSeq) {
					sameSet = false;
				}
			}

			// When every item shares one set, that set's color is used; a set with no explicit
			// color leaves the field null.
			if (sameSet) {
				if (forAtoms && document.getAtomSetColor(firstSeq) != null) {
					this.atomColor = document.getAtomSetColor(firstSeq);
				} else if (!forAtoms && document.getBondSetColor(firstSeq) != null) {
					this.bondColor = document.getBondSetColor(firstSeq);
					this.initialBondColor = this.bondColor;
				}

			} else {
				int[] seqs = forAtoms ? new int[atoms.length] : new int[bonds.length];
				seqs[0] = forAtoms ? atoms[index - 1].getSetSeq() : bonds[index - 1].getSetSeq();
				int seqCount = 1;

				for(int j = index; j < count; ++j) {
					boolean found = false;

					for(int k = 0; !found && k < seqCount; ++k) {
						if (forAtoms) {
							if (atoms[j].getSetSeq() == seqs[k]) {
								found = true;
							}
						} else if (bonds[j].getSetSeq() == seqs[k]) {
							found = true;
						}
					}

					if (!found) {
						seqs[seqCount] = forAtoms ? atoms[j].getSetSeq() : bonds[j].getSetSeq();
						++seqCount;
					}
				}

				// If the baseline set has no explicit color, the selection cannot share one, so
				// the field stays null.
				if (forAtoms ? document.getAtomSetColor(firstSeq) == null : document.getBondSetColor(firstSeq) == null) {
					return;
				}

				Color color = forAtoms ? document.getAtomSetColor(firstSeq) : document.getBondSetColor(firstSeq);
				boolean sameColor = true;

				// Any set with no color, or with a different color, makes the result null.
				for(int j = 0; sameColor && j < seqCount; ++j) {
					int seq = seqs[j];
					if (forAtoms) {
						if (document.getAtomSetColor(seq) == null || !color.equals(document.getAtomSetColor(seq))) {
							sameColor = false;
						}
					} else if (document.getBondSetColor(seq) == null || !color.equals(document.getBondSetColor(seq))) {
						sameColor = false;
					}
				}

				if (sameColor) {
					if (forAtoms) {
						this.atomColor = color;
					} else {
						this.bondColor = color;
						// initialBondColor mirrors the loaded value so that later edits can be
						// detected.
						this.initialBondColor = this.bondColor;
					}
				}

			}
		} else {
			// The default scope copies set 0's color, or null when set 0 uses the default color.
			if (!fromSelection) {
				if (forAtoms && document.getAtomSetColor(0) != null) {
					this.atomColor = document.getAtomSetColor(0);
				} else if (forAtoms && document.getAtomSetColor(0) == null) {
					this.atomColor = null;
				} else if (!forAtoms && document.getBondSetColor(0) != null) {
					this.bondColor = document.getBondSetColor(0);
					this.initialBondColor = this.bondColor;
				} else if (!forAtoms && document.getBondSetColor(0) == null) {
					this.bondColor = null;
					this.initialBondColor = null;
				}

			}
		}
	}

	/**
	 * A stored thickness of 0.0 means the set follows the user's wire thickness. A selection
	 * without bonds, or with bonds from sets that disagree, leaves bondThickness at 0.0.
	 */
	private void loadBondThickness(boolean fromSelection) {
		UserSettings settings = this.sketchPanel.getUserSettings();
		MDocument document = this.sketchPanel.getEditor().getDocument();
		this.bondThickness = 0.0;
		this.initialThickness = 0.0;
		if (!this.selection.isEmpty() && fromSelection) {
			MolBond[] bonds = this.selection.getBondArray();
			if (bonds.length > 0) {
				int firstSeq = bonds[0].getSetSeq();
				boolean sameSet = true;

				int index;
				for(index = 1; sameSet && index < bonds.length; ++index) {
					if (bonds[index].getSetSeq() != firstSeq) {
						sameSet = false;
					}
				}

				if (sameSet) {
					if (document.getBondSetThickness(firstSeq) != 0.0) {
						this.bondThickness = document.getBondSetThickness(firstSeq);
					} else {
						this.bondThickness = settings.getWireThickness();
					}
				} else {
					int[] seqs = new int[bonds.length];
					// Starts the distinct list at the first differing bond; firstSeq itself serves
					// as the baseline, as in loadAtomFontSettings.
					seqs[0] = bonds[index - 1].getSetSeq();
					int seqCount = 1;

					for(int j = index; j < bonds.length; ++j) {
						boolean found = false;

						for(int k = 0; !found && k < seqCount; ++k) {
							if (bonds[j].getSetSeq() == seqs[k]) {
								found = true;
							}
						}

						if (!found) {
							seqs[seqCount] = bonds[j].getSetSeq();
							++seqCount;
						}
					}

					double thickness;
					if (document.getBondSetThickness(firstSeq) != 0.0) {
						thickness = document.getBondSetThickness(firstSeq);
					} else {
						thickness = settings.getWireThickness();
					}

					boolean sameThickness = true;

					for(int j = 0; sameThickness && j < seqCount; ++j) {
						int seq = seqs[j];
						if (document.getBondSetThickness(seq) != 0.0) {
							if (thickness != document.getBondSetThickness(seq)) {
								sameThickness = false;
							}
						} else if (thickness != settings.getWireThickness()) {
							sameThickness = false;
						}
					}

					if (sameThickness) {
						this.bondThickness = thickness;
					}
				}
			}
		} else if (!fromSelection) {
			if (document.getBondSetThickness(0) != 0.0) {
				this.bondThickness = document.getBondSetThickness(0);
			} else {
				this.bondThickness = settings.getWireThickness();
			}

		}
		// Snapshots the loaded value; applyChanges and applyBondSelection compare against it to
		// tell whether the user changed the thickness.
		this.initialThickness = this.bondThickness;
	}

	private JButton createResetButton(String actionCommand, String toolTipKey) {
		JButton button = new JButton(resources.getString("Reset"));
		button.setActionCommand(actionCommand);
		button.setToolTipText(resources.getString(toolTipKey));
		button.addActionListener(this);
		return button;
	}

	/**
	 * Dispatches on the action command. Scope buttons reload the fields and enable or disable the
	 * editors, reset-to-default changes only the controls, and load and save open external
	 * dialogs. Nothing reaches the document until applyChanges runs.
	 */
	public void actionPerformed(ActionEvent event) {
		String command = event.getActionCommand();
		if (command.equals("bondcolor")) {
			Color color = this.sketchPanel.showColorChooserDialog(this.bondColor);
			// A null result from the chooser, i.e. a cancelled dialog, keeps the current bond
			// color.
			if (color != null) {
				this.setBondColor(color);
			}
		} else if (command.equals("bondreset")) {
			// A null bond color means the default color, and it still counts as a modification.
			this.setBondColor(null);
		} else if (command.equals("select")) {
			// Choosing Selected drops any pending reset and reloads only the editors that apply to
			// the selection kind; setBondColorDisplay shows the reloaded color without marking it
			// modified.
			this.resetRequested = false;
			if (this.selection.isBond()) {
				this.loadBondThickness(true);
				this.loadColorSettings(false, true);
				this.thicknessField.setText(String.valueOf(this.bondThickness));
				this.setBondColorDisplay(this.initialBondColor);
				this.fontPanel.setPanelEnabled(false);
				this.setBondControlsEnabled(true);
			} else if (this.selection.isAtom()) {
				this.loadAtomFontSettings(true);
				this.loadColorSettings(true, true);
				this.fontPanel.setSelectedFontFamily(this.fontFamily);
				this.fontPanel.setSelectedStyle(this.fontStyle);
				this.fontPanel.setSelectedSize((int)this.fontSize);
				this.fontPanel.setTextColor(this.atomColor);
				this.fontPanel.setPanelEnabled(true);
				this.setBondControlsEnabled(false);
			} else {
				this.loadAtomFontSettings(true);
				this.loadColorSettings(true, true);
				this.loadBondThickness(true);
				this.loadColorSettings(false, true);
				this.fontPanel.setSelectedFontFamily(this.fontFamily);
				this.fontPanel.setSelectedStyle(this.fontStyle);
				this.fontPanel.setSelectedSize((int)this.fontSize);
				this.fontPanel.setTextColor(this.atomColor);
				this.thicknessField.setText(String.valueOf(this.bondThickness));
				this.setBondColorDisplay(this.initialBondColor);
				this.fontPanel.setPanelEnabled(true);
				this.setBondControlsEnabled(true);
			}

			this.loadButton.setEnabled(false);
			this.saveButton.setEnabled(false);
		} else if (!command.equals("default") && !command.equals("all")) {
			if (command.equals("load")) {
				// The dialog is loaded by module name; if it cannot be loaded the click does
				// nothing. Otherwise it receives the sketch panel and this panel, and is then
				// shown.
				CallbackIface loadDialog = (CallbackIface)MarvinModule.load("sketch.swing.LoadJournalStyleDialog", this.sketchPanel);
				if (loadDialog == null) {
					return;
				}

				loadDialog.callback("setSketchPanel", this.sketchPanel);
				loadDialog.callback("setFormatMoleculePanel", this);
				loadDialog.callback("show", null);
			} else if (command.equals("save")) {
				CallbackIface saveDialog = (CallbackIface)MarvinModule.load("sketch.swing.LoadSaveJSDialog", this.sketchPanel);
				if (saveDialog == null) {
					return;
				}

				saveDialog.callback("setSketchPanel", this.sketchPanel);
				saveDialog.callback("setFormatMoleculePanel", this);
				File styleDir = InstallStyles.getStyleDir();
				// The save dialog starts in the installed style directory, falling back to the
				// user's dot directory when there is none.
				saveDialog.callback("setFile", styleDir != null ? styleDir : DotfileUtil.getDotDir());
				// The save payload is [0] command "saveAs", [1] family, [2] style name, [3] size
				// text, [4] atom RGB or "default", [5] raw thickness text and [6] bond RGB or
				// "default".
				Object[] values = new Object[7];
				values[0] = "saveAs";
				values[1] = this.fontPanel.getSelectedFontFamily();
				values[2] = this.fontPanel.getSelectedStyleStr();
				values[3] = String.valueOf(this.fontPanel.getSelectedSize());
				if (this.fontPanel.getSelectedColor() != null) {
					values[4] = this.fontPanel.getSelectedColor().getRGB();
				} else {
					values[4] = "default";
				}

				values[5] = this.thicknessField.getText();
				if (this.bondColor != null) {
					values[6] = this.bondColor.getRGB();
				} else {
					values[6] = "default";
				}

				saveDialog.callback("setCommand", values);
			} else if (command.equals("resetToDefault")) {
				// Resetting only changes the fields and controls; applyChanges later writes them.
				// Atom selections get the painter's default base font, plain, size 12 and the
				// default color. Bond selections get thickness 0.064 and the default color. Other
				// cases get both.
				this.resetRequested = true;
				if (this.selectedButton.isSelected() && this.selection.isAtom()) {
					// The atom branch also overwrites the baseline fields, so applyChanges sees no
					// font difference and relies on resetRequested to regroup the atoms.
					this.fontFamily = getFontFamilyName(MolPainterCommon.DEFAULT_BASE_FONT);
					this.fontPanel.setSelectedFontFamily(this.fontFamily);
					this.fontStyle = Font.PLAIN;
					this.fontPanel.setSelectedStyle(Font.PLAIN);
					this.fontSize = 12.0;
					this.fontPanel.setSelectedSize((int)this.fontSize);
					this.atomColor = null;
					this.fontPanel.setTextColorProp(this.atomColor);
				} else if (this.selectedButton.isSelected() && this.selection.isBond()) {
					this.bondThickness = 0.064;
					this.thicknessField.setText(String.valueOf(this.bondThickness));
					this.setBondColor(null);
				} else {
					this.fontPanel.setSelectedFontFamily(getFontFamilyName(MolPainterCommon.DEFAULT_BASE_FONT));
					this.fontPanel.setSelectedStyle(Font.PLAIN);
					this.fontPanel.setSelectedSize(12.0);
					this.fontPanel.setTextColorProp(null);
					this.bondThickness = 0.064;
					this.thicknessField.setText(String.valueOf(0.064));
					this.setBondColor(null);
				}
			}
		} else {
			// Default and All both reload every value from set 0 and enable all editors; only All
			// enables load and save, and only outside UNTRUSTED mode.
			this.resetRequested = false;
			this.loadAtomFontSettings(false);
			this.loadColorSettings(true, false);
			this.loadBondThickness(false);
			this.loadColorSettings(false, false);
			this.fontPanel.setSelectedFontFamily(this.fontFamily);
			this.fontPanel.setSelectedStyle(this.fontStyle);
			this.fontPanel.setSelectedSize((int)this.fontSize);
			this.fontPanel.setTextColor(this.atomColor);
			this.thicknessField.setText(String.valueOf(this.bondThickness));
			this.setBondColorDisplay(this.initialBondColor);
			this.fontPanel.setPanelEnabled(true);
			this.setBondControlsEnabled(true);
			if (command.equals("default")) {
				this.loadButton.setEnabled(false);
				this.saveButton.setEnabled(false);
			} else if (command.equals("all")) {
				this.loadButton.setEnabled(!Environment.UNTRUSTED);
				this.saveButton.setEnabled(!Environment.UNTRUSTED);
			}
		}

	}

	/**
	 * Updates the color and the button without marking the label, for values reloaded from the
	 * document. The null check covers calls made before the color button exists.
	 */
	private void setBondColorDisplay(Color color) {
		if (this.bondColorButton != null) {
			this.bondColor = color;
			this.bondColorButton.setBackground(color);
		}

	}

	/**
	 * Used for changes that come from the user or a loaded style; only the first change adds the
	 * asterisk.
	 */
	private void setBondColor(Color color) {
		if (this.bondColorButton != null) {
			this.bondColor = color;
			this.bondColorButton.setBackground(color);
			if (!this.colorModified) {
				this.colorModified = true;
				markModified(this.colorLabel);
			}
		}

	}

	/**
	 * Each call wraps the current text again, adding another asterisk, so callers guard it. The
	 * window is repacked so the wider label fits.
	 */
	static void markModified(JLabel label) {
		if (label != null) {
			String text = label.getText();
			label.setText("<html><small>*</small>" + text + "</html>");
			Window window = findWindow(label);
			if (window != null) {
				window.pack();
			}
		}

	}

	/**
	 * Walks up the parent chain and returns null when the component is not yet inside a window.
	 */
	private static Window findWindow(Component component) {
		while(component != null && !(component instanceof Window)) {
			component = component.getParent();
		}

		return (Window)component;
	}

	/**
	 * The Selected scope applies in four steps: atom font and color changes, atom regrouping onto
	 * default colors, bond thickness and color changes, and bond regrouping onto default colors.
	 * Default writes set 0. All first moves every atom and bond into set 0 and then writes set 0,
	 * so the whole structure takes the style.
	 */
	void applyChanges() {
		if (this.selectedButton.isSelected()) {
			// Sizes are compared as ints, so 12.0 and 12.6 both count as 12 and show no change.
			int originalSize = (int)this.fontSize;
			int selectedSize = (int)this.fontPanel.getSelectedSize();
			if ((!this.fontPanel.getSelectedFontFamily().equals(this.fontFamily) || this.fontPanel.getSelectedStyle() != this.fontStyle || selectedSize != originalSize || this.fontPanel.getSelectedColor() != null) && !this.selection.isEmpty()) {
				this.applyAtomSelection();
			}

			// Runs when the atom color was cleared, or when a reset was requested and both bond
			// colors are null.
			if (this.fontPanel.getSelectedColor() == null && this.atomColor != null || this.bondColor == null && this.initialBondColor == null && this.resetRequested) {
				this.applyStyleToSets(true);
			}

			if ((this.bondThickness != this.initialThickness || this.bondColor != null) && !this.selection.isEmpty()) {
				this.applyBondSelection();
			}

			// Runs when a loaded bond color was cleared, or on the same reset condition as the
			// atom case.
			if (this.bondColor == null && this.initialBondColor != null || this.bondColor == null && this.initialBondColor == null && this.resetRequested) {
				this.applyStyleToSets(false);
			}
		}

		if (this.defaultButton.isSelected()) {
			this.applyDefaultStyle();
		}

		if (this.allButton.isSelected()) {
			this.resetSetSequences();
			this.applyDefaultStyle();
		}

	}

	/**
	 * Clears the document's sets and the painter's set palette before putting every atom and bond
	 * into set 0, so no stale set style remains.
	 */
	private void resetSetSequences() {
		this.sketchPanel.getEditor().getDocument().clearSets();
		this.sketchPanel.getEditor().getPainter().getCommon().clearSetPalette();
		Molecule mol = this.sketchPanel.getEditor().getMol();
		MolAtom[] atoms = mol.getAtomArray();

		int i;
		for(i = 0; i < atoms.length; ++i) {
			atoms[i].setSetSeq(0);
		}

		MolBond[] bonds = mol.getBondArray();

		for(i = 0; i < bonds.length; ++i) {
			bonds[i].setSetSeq(0);
		}

	}

	/**
	 * Writes the panel values to set 0. The font is written only when family, style and size are
	 * all set; otherwise a message is shown, but the colors and thickness are still written.
	 */
	private void applyDefaultStyle() {
		MolEditor editor = this.sketchPanel.getEditor();
		if (this.fontPanel.getSelectedFontFamily() != null && this.fontPanel.getSelectedStyle() != -1 && this.fontPanel.getSelectedSize() != 0.0) {
			String family = this.fontPanel.getSelectedFontFamily();
			String defaultFamily = getFontFamilyName(this.sketchPanel.getUserSettings().getAtomFont());
			double defaultSize = 12.0 * this.sketchPanel.getUserSettings().getAtomSize() / 0.4;
			int defaultSizeInt = (int)defaultSize;
			int selectedSize = (int)this.fontPanel.getSelectedSize();
			// A font equal to the user default is stored as null so that set 0 keeps following the
			// user settings. With atomSize 0.5 the default size is 15.0, so a plain default-family
			// font of size 15 is stored as null.
			if (family.equals(defaultFamily) && this.fontPanel.getSelectedStyle() == Font.PLAIN && selectedSize == defaultSizeInt) {
				editor.getDocument().setAtomSetFont(0, null);
			} else {
				Font selectedFont = this.fontPanel.getSelectedFont();
				MFont font = new MFont(selectedFont.getFamily(), selectedFont.getStyle(), selectedFont.getSize2D());
				editor.getDocument().setAtomSetFont(0, font);
			}
		} else {
			JOptionPane.showMessageDialog(this.dialog, "All of the font fields should be set. Default font will not be created. ", "Invalid value", JOptionPane.INFORMATION_MESSAGE);
		}

		if (this.fontPanel.getSelectedColor() != null) {
			editor.getDocument().setAtomSetRGB(0, this.fontPanel.getSelectedColor().getRGB());
		} else {
			// Without an explicit color, set 0 returns to default color mode and the painter's
			// cached color is cleared.
			editor.getDocument().setAtomSetColorMode(0, MDocument.SETCOLOR_DEFAULT);
			editor.getPainter().getCommon().setAtomSetColor(0, null);
		}

		// A thickness of 0.0 means it is unknown and leaves set 0 unchanged. A value equal to the
		// wire thickness is stored as 0.0 so that it keeps following the user setting.
		if (this.bondThickness != 0.0) {
			if (this.bondThickness == this.sketchPanel.getUserSettings().getWireThickness()) {
				editor.getDocument().setBondSetThickness(0, 0.0);
			} else {
				editor.getDocument().setBondSetThickness(0, this.bondThickness);
			}
		}

		if (this.bondColor != null) {
			editor.getDocument().setBondSetRGB(0, this.bondColor.getRGB());
		} else {
			editor.getDocument().setBondSetColorMode(0, MDocument.SETCOLOR_DEFAULT);
			editor.getPainter().getCommon().setBondSetColor(0, null);
		}

	}

	private void applyAtomSelection() {
		MolEditor editor = this.sketchPanel.getEditor();
		MolPainterCommon common = editor.getPainter().getCommon();
		ColorCollection colors = editor.getPainter().getColors();
		MDocument document = editor.getDocument();
		MolAtom[] atoms = this.selection.getAtomArray();
		Color selectedColor = this.fontPanel.getSelectedColor();
		// When this condition holds, every selected atom goes to one set with the panel's font and
		// color: an existing matching set, or a free sequence registered in both the painter and
		// the document.
		if (this.fontPanel.getSelectedFontFamily() != null && this.fontPanel.getSelectedFontFamily().equals(this.fontFamily) && this.fontPanel.getSelectedStyle() != this.fontStyle && this.fontPanel.getSelectedSize() != this.fontSize && selectedColor != null) {
			Font selectedFont = this.fontPanel.getSelectedFont();
			int matchingSeq = this.findMatchingAtomSet(selectedFont, selectedColor);
			if (matchingSeq < 0) {
				List atomList = new ArrayList(atoms.length);

				for(int i = 0; i < atoms.length; ++i) {
					atomList.add(atoms[i]);
				}

				int freeSeq = this.findFreeSetSeq(atomList, null);
				common.setAtomSetColor(freeSeq, selectedColor);
				common.setAtomSetFont(freeSeq, selectedFont);
				document.setAtomSetRGB(freeSeq, selectedColor.getRGB());
				document.setAtomSetFont(freeSeq, new MFont(selectedFont.getFamily(), selectedFont.getStyle(), selectedFont.getSize2D()));

				for(int i = 0; i < atoms.length; ++i) {
					atoms[i].setSetSeq(freeSeq);
				}
			} else {
				for(int i = 0; i < atoms.length; ++i) {
					atoms[i].setSetSeq(matchingSeq);
				}
			}
		} else {
			List atomList = new ArrayList(atoms.length);

			for(int i = 0; i < atoms.length; ++i) {
				atomList.add(atoms[i]);
			}

			// Processes the atoms group by group, keeping the attributes that were not changed in the panel.
			while(!atomList.isEmpty()) {
				int setSeq = ((MolAtom)atomList.get(0)).getSetSeq();
				Font font;
				if (document.getAtomSetFont(setSeq) == null) {
					font = GraphicsUtil.newFont(getFontFamilyName(this.sketchPanel.getUserSettings().getAtomFont()), Font.PLAIN, (float)(12.0 * this.sketchPanel.getUserSettings().getAtomSize() / 0.4));
				} else {
					font = document.getAtomSetFont(setSeq).getAWTFont();
				}

				Color setColor = common.getAtomSetColor(setSeq, document, colors);
				if (setColor == null) {
					setColor = colors.getForeground();
				}

				String family = null;
				// An attribute the user left unchanged keeps each set's own value and becomes a
				// match key; a changed one is taken from the panel and is not used for matching.
				if (this.fontPanel.getSelectedFontFamily() != null && this.fontPanel.getSelectedFontFamily().equals(this.fontFamily)) {
					family = font.getName();
				}

				// -1 and -1.0 act as wildcards in collectMatchingAtoms.
				int style = this.fontPanel.getSelectedStyle() == this.fontStyle ? font.getStyle() : -1;
				double size = this.fontPanel.getSelectedSize() == this.fontSize ? font.getSize() : -1.0;
				// The color is used as a match key only when the panel has no explicit color, so
				// each group keeps its own color.
				List matching = this.collectMatchingAtoms(family, style, size, selectedColor == null ? setColor : null, atomList);
				this.assignAtomSet(GraphicsUtil.newFont(family != null ? font.getName() : this.fontPanel.getSelectedFontFamily(),
						style >= 0 ? font.getStyle() : this.fontPanel.getSelectedStyle(),
						(float)(size >= 0.0 ? font.getSize() : this.fontPanel.getSelectedSize())),
						selectedColor == null ? setColor : selectedColor, matching);
			}
		}

	}

	/**
	 * Regroups the selected atoms or bonds so that each keeps its set's font or thickness but goes
	 * back to the default color. For bonds it does nothing unless the selection contains bonds.
	 */
	private void applyStyleToSets(boolean forAtoms) {
		MDocument document = this.sketchPanel.getEditor().getDocument();
		if (!this.selection.isEmpty()) {
			MolAtom[] atoms = this.selection.getAtomArray();
			MolBond[] bonds = this.selection.getBondArray();
			if (forAtoms || bonds.length > 0) {
				List atomList = new ArrayList(atoms.length);

				int i;
				for(i = 0; i < atoms.length; ++i) {
					atomList.add(atoms[i]);
				}

				List bondList = new ArrayList(bonds.length);

				for(i = 0; i < bonds.length; ++i) {
					bondList.add(bonds[i]);
				}

				if (forAtoms) {
					while(!atomList.isEmpty()) {
						int setSeq = ((MolAtom)atomList.get(0)).getSetSeq();
						Font font;
						if (document.getAtomSetFont(setSeq) == null) {
							font = GraphicsUtil.newFont(getFontFamilyName(this.sketchPanel.getUserSettings().getAtomFont()), Font.PLAIN, (float)(12.0 * this.sketchPanel.getUserSettings().getAtomSize() / 0.4));
						} else {
							font = document.getAtomSetFont(setSeq).getAWTFont();
						}

						// The first remaining atom always matches its own set's font, with any
						// color allowed, so each pass shrinks the list.
						this.assignAtomSet(font, null, this.collectMatchingAtoms(font.getName(), font.getStyle(), font.getSize(), null, atomList));
					}
				} else {
					while(!bondList.isEmpty()) {
						// A stored thickness of 0.0 means the wire thickness. Collection uses the
						// same rule, so the first bond always matches and the loop advances.
						double thickness = document.getBondSetThickness(((MolBond)bondList.get(0)).getSetSeq());
						if (thickness == 0.0) {
							thickness = this.sketchPanel.getUserSettings().getWireThickness();
						}

						this.assignBondSet(thickness, null, this.collectMatchingBonds(thickness, null, bondList));
					}
				}

			}
		}
	}

	private void applyBondSelection() {
		MolEditor editor = this.sketchPanel.getEditor();
		MDocument document = editor.getDocument();
		MolPainter painter = editor.getPainter();
		MolPainterCommon common = painter.getCommon();
		ColorCollection colors = painter.getColors();
		MolBond[] bonds = this.selection.getBondArray();
		// When both thickness and color changed, all selected bonds share one set, reused if it
		// matches or allocated otherwise.
		if (this.bondThickness != this.initialThickness && this.bondColor != null) {
			int matchingSeq = this.findMatchingBondSet(this.bondThickness, this.bondColor);
			if (matchingSeq < 0) {
				List bondList = new ArrayList(bonds.length);

				for(int i = 0; i < bonds.length; ++i) {
					bondList.add(bonds[i]);
				}

				int freeSeq = this.findFreeSetSeq(null, bondList);
				common.setBondSetColor(freeSeq, this.bondColor);
				document.setBondSetRGB(freeSeq, this.bondColor.getRGB());
				common.setBondSetLineThickness(freeSeq, this.bondThickness);
				document.setBondSetThickness(freeSeq, this.bondThickness);

				for(int i = 0; i < bonds.length; ++i) {
					bonds[i].setSetSeq(freeSeq);
				}
			} else {
				for(int i = 0; i < bonds.length; ++i) {
					bonds[i].setSetSeq(matchingSeq);
				}
			}
		} else {
			List bondList = new ArrayList(bonds.length);

			for(int i = 0; i < bonds.length; ++i) {
				bondList.add(bonds[i]);
			}

			while(!bondList.isEmpty()) {
				int setSeq = ((MolBond)bondList.get(0)).getSetSeq();
				double thickness = document.getBondSetThickness(setSeq);
				if (thickness == 0.0) {
					thickness = this.sketchPanel.getUserSettings().getWireThickness();
				}

				Color setColor = document.getBondSetColor(setSeq);
				if (setColor == null) {
					setColor = colors.getForeground();
				}

				// An unchanged thickness becomes a match key; a changed one becomes 0.0, which
				// collectMatchingBonds treats as a wildcard. With an initial 0.1 and a panel value
				// 0.2, bonds are grouped by color only and each group gets 0.2.
				double matchThickness = this.bondThickness == this.initialThickness ? thickness : 0.0;
				List matching = this.collectMatchingBonds(matchThickness, this.bondColor == null ? setColor : null, bondList);
				this.assignBondSet(matchThickness == thickness ? thickness : this.bondThickness, this.bondColor == null ? setColor : this.bondColor, matching);
			}
		}

	}

	/**
	 * Reuses a set with the same font and color, or allocates a free sequence and registers the
	 * font and color in both the painter and the document. The given list is then emptied as each
	 * atom is moved into that set.
	 */
	private void assignAtomSet(Font font, Color color, List atomList) {
		MolEditor editor = this.sketchPanel.getEditor();
		MolPainter painter = editor.getPainter();
		MolPainterCommon common = painter.getCommon();
		ColorCollection colors = painter.getColors();
		MDocument document = editor.getDocument();
		int setSeq;
		int matchingSeq;
		if ((matchingSeq = this.findMatchingAtomSet(font, color)) >= 0) {
			setSeq = matchingSeq;
		} else {
			setSeq = this.findFreeSetSeq(atomList, null);
			// The foreground color, when the panel has no explicit color, is kept in default mode
			// so that it follows the painter instead of being stored as an RGB value.
			if (this.fontPanel.getSelectedColor() == null && color != null && color.equals(colors.getForeground())) {
				document.setAtomSetColorMode(setSeq, MDocument.SETCOLOR_DEFAULT);
			} else if (color == null) {
				common.setAtomSetColor(setSeq, null);
				document.setAtomSetColorMode(setSeq, MDocument.SETCOLOR_DEFAULT);
			} else {
				common.setAtomSetColor(setSeq, color);
				document.setAtomSetRGB(setSeq, color.getRGB());
			}

			common.setAtomSetFont(setSeq, font);
			document.setAtomSetFont(setSeq, new MFont(font.getFamily(), font.getStyle(), font.getSize2D()));
		}

		while(!atomList.isEmpty()) {
			((MolAtom)atomList.remove(0)).setSetSeq(setSeq);
		}

	}

	/**
	 * The bond counterpart of assignAtomSet. It matches on thickness and color, and registers both
	 * in the painter and the document for a new sequence.
	 */
	private void assignBondSet(double thickness, Color color, List bondList) {
		MolEditor editor = this.sketchPanel.getEditor();
		MolPainter painter = editor.getPainter();
		MDocument document = editor.getDocument();
		MolPainterCommon common = painter.getCommon();
		int setSeq;
		int matchingSeq;
		if ((matchingSeq = this.findMatchingBondSet(thickness, color)) >= 0) {
			setSeq = matchingSeq;
		} else {
			setSeq = this.findFreeSetSeq(null, bondList);
			if (this.bondColor == null && color != null && color.equals(painter.getColors().getForeground())) {
				document.setBondSetColorMode(setSeq, MDocument.SETCOLOR_DEFAULT);
			} else if (color == null) {
				common.setBondSetColor(setSeq, null);
				document.setBondSetColorMode(setSeq, MDocument.SETCOLOR_DEFAULT);
			} else {
				common.setBondSetColor(setSeq, color);
				document.setBondSetRGB(setSeq, color.getRGB());
			}

			common.setBondSetLineThickness(setSeq, thickness);
			document.setBondSetThickness(setSeq, thickness);
		}

		while(!bondList.isEmpty()) {
			((MolBond)bondList.remove(0)).setSetSeq(setSeq);
		}

	}

	// Returns the first set sequence not used by atoms (or bonds) outside the given list, or -1.
	private int findFreeSetSeq(List atomList, List bondList) {
		// Atoms or bonds in the given list are about to be reassigned, so their current sequences
		// count as free; only items outside the list mark a sequence as used.
		boolean forAtoms = atomList != null;
		int seq = 1;
		MolEditor editor = this.sketchPanel.getEditor();
		Molecule mol = editor.getMol();
		boolean[] used;
		int i;
		if (forAtoms) {
			used = new boolean[MDocument.SET_COUNT];
			MolAtom[] atoms = mol.getAtomArray();

			for(i = 0; i < atoms.length; ++i) {
				if (!atomList.contains(atoms[i])) {
					used[atoms[i].getSetSeq()] = true;
				}
			}
		} else {
			used = new boolean[MDocument.SET_COUNT];
			MolBond[] bonds = mol.getBondArray();

			for(i = 0; i < bonds.length; ++i) {
				if (!bondList.contains(bonds[i])) {
					used[bonds[i].getSetSeq()] = true;
				}
			}
		}

		// The search starts at 1 because set 0 is the default set. If the other atoms use 0, 1 and
		// 3, the result is 2.
		for(; used[seq] && seq < used.length; ++seq) {
		}

		// A free sequence is put back into default color mode in both the document and the painter
		// before the caller stores its attributes.
		if (!used[seq]) {
			if (forAtoms) {
				editor.getDocument().setAtomSetColorMode(seq, MDocument.SETCOLOR_DEFAULT);
				editor.getPainter().getCommon().setAtomSetColor(seq, null);
			} else {
				editor.getDocument().setBondSetColorMode(seq, MDocument.SETCOLOR_DEFAULT);
				editor.getPainter().getCommon().setBondSetColor(seq, null);
			}

			return seq;
		} else {
			return -1;
		}
	}

	/**
	 * Scans the sets in order and returns the first with an equal font and the same color, where
	 * two null colors also match. Set 0 without a font stands for the user default font, and the
	 * first later set without a font ends the scan with -1.
	 */
	private int findMatchingAtomSet(Font font, Color color) {
		MDocument document = this.sketchPanel.getEditor().getDocument();

		for(int i = 0; i < MDocument.SET_COUNT; ++i) {
			Color setColor = document.getAtomSetColor(i);
			Font setFont = document.getAtomSetFont(i) == null ? null : document.getAtomSetFont(i).getAWTFont();
			if (i == 0 && setFont == null) {
				setFont = GraphicsUtil.newFont(getFontFamilyName(this.sketchPanel.getUserSettings().getAtomFont()), Font.PLAIN, (float)(12.0 * this.sketchPanel.getUserSettings().getAtomSize() / 0.4));
			}

			if (setFont == null) {
				return -1;
			}

			if (setFont.equals(font) && color == null && setColor == null) {
				return i;
			}

			if (setFont.equals(font) && color != null && setColor != null && setColor.equals(color)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Compares effective values: a set with no color uses the painter foreground and a set with
	 * thickness 0.0 uses the wire thickness. It returns the first set whose thickness and color
	 * equal the arguments, or -1.
	 */
	private int findMatchingBondSet(double thickness, Color color) {
		MolEditor editor = this.sketchPanel.getEditor();
		ColorCollection colors = editor.getPainter().getColors();
		MDocument document = editor.getDocument();

		for(int i = 0; i < MDocument.SET_COUNT; ++i) {
			Color setColor = document.getBondSetColor(i);
			if (setColor == null) {
				setColor = colors.getForeground();
			}

			double setThickness = document.getBondSetThickness(i);
			if (setThickness == 0.0) {
				setThickness = this.sketchPanel.getUserSettings().getWireThickness();
			}

			if (setThickness == thickness && color == null && setColor == null) {
				return i;
			}

			if (setThickness == thickness && setColor == null) {
				setColor = colors.getForeground();
			}

			if (setThickness == thickness && color != null && setColor.equals(color)) {
				return i;
			}
		}

		return -1;
	}

	// Removes and returns the atoms whose set matches the given attributes; null or negative values match anything.
	private List collectMatchingAtoms(String family, int style, double size, Color color, List atomList) {
		List matching = new ArrayList();
		MolEditor editor = this.sketchPanel.getEditor();
		MDocument document = editor.getDocument();
		int index = 0;

		while(index < atomList.size()) {
			boolean matches = true;
			int setSeq = ((MolAtom)atomList.get(index)).getSetSeq();
			Font font;
			// Sets without a font use the user default, and sets without a color use the
			// foreground, so a requested foreground color also matches atoms in default-colored
			// sets.
			if (document.getAtomSetFont(setSeq) == null) {
				font = GraphicsUtil.newFont(getFontFamilyName(this.sketchPanel.getUserSettings().getAtomFont()), Font.PLAIN, (float)(12.0 * this.sketchPanel.getUserSettings().getAtomSize() / 0.4));
			} else {
				font = document.getAtomSetFont(setSeq).getAWTFont();
			}

			Color setColor = document.getAtomSetColor(setSeq);
			if (setColor == null) {
				setColor = editor.getPainter().getColors().getForeground();
			}

			if (family != null && !font.getName().equals(family)) {
				matches = false;
			}

			if (style >= 0 && font.getStyle() != style) {
				matches = false;
			}

			if (size >= 0.0 && font.getSize() != size) {
				matches = false;
			}

			if (color != null && !setColor.equals(color)) {
				matches = false;
			}

			if (matches) {
				// The index advances only on a mismatch, because removing an element shifts the
				// next one into the same position.
				matching.add(atomList.remove(index));
			} else {
				++index;
			}
		}

		return matching;
	}

	/**
	 * Removes and returns the bonds whose effective thickness and color match. A thickness of zero
	 * or less, or a null color, matches anything, and the index advances only on a mismatch.
	 */
	private List collectMatchingBonds(double thickness, Color color, List bondList) {
		List matching = new ArrayList();
		MolEditor editor = this.sketchPanel.getEditor();
		MDocument document = editor.getDocument();
		int index = 0;

		while(index < bondList.size()) {
			boolean matches = true;
			int setSeq = ((MolBond)bondList.get(index)).getSetSeq();
			double setThickness = document.getBondSetThickness(setSeq);
			if (setThickness == 0.0) {
				setThickness = this.sketchPanel.getUserSettings().getWireThickness();
			}

			Color setColor = document.getBondSetColor(setSeq);
			if (setColor == null) {
				setColor = editor.getPainter().getColors().getForeground();
			}

			if (thickness > 0.0 && setThickness != thickness) {
				matches = false;
			}

			if (color != null && !setColor.equals(color)) {
				matches = false;
			}

			if (matches) {
				matching.add(bondList.remove(index));
			} else {
				++index;
			}
		}

		return matching;
	}

	/**
	 * Nothing happens on focus gain; validation happens only when focus leaves the field.
	 */
	public void focusGained(FocusEvent event) {
	}

	/**
	 * Validates the thickness when its field loses focus. A positive number is stored and shown
	 * normalised, so "0.10" becomes "0.1". Text that does not parse, zero or a negative number
	 * restores the previous value and shows an error.
	 */
	public void focusLost(FocusEvent event) {
		Object source = event.getSource();
		if (source instanceof JTextField) {
			JTextField field = (JTextField)source;
			// Starting at -1.0 sends a parse failure to the error branch below.
			double value = -1.0;

			try {
				if (field == this.thicknessField) {
					value = Double.valueOf(field.getText());
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			if (field == this.thicknessField) {
				if (value > 0.0) {
					this.bondThickness = value;
					this.thicknessField.setText(String.valueOf(value));
				} else {
					this.thicknessField.setText(String.valueOf(this.bondThickness));
					JOptionPane.showMessageDialog(this.dialog, "Positive number expected.", "Invalid value", JOptionPane.ERROR_MESSAGE);
				}
			}
		}

	}

	/**
	 * Reduces a font to its family name, the form in which families are compared against the panel
	 * and the document.
	 */
	private static String getFontFamilyName(Font font) {
		return font.getFamily();
	}
}
