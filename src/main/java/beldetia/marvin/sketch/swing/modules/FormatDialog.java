/*
 * Shows a modal-less format dialog with two tabs, one for formatting a molecule and one for
 * editing graphics objects, driven by string commands sent through callback. The caller sets the
 * sketch panel, molecule and optional graphics objects, then sends "show", which builds a new
 * dialog and makes it visible through a one-shot Swing timer. The OK and Cancel actions route back
 * into actionPerformed: OK hides the dialog, applies both panels' changes, historizes the editor
 * and repaints, while Cancel only hides it.
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.swing.ActionButton;
import beldetia.marvin.swing.MAction;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.SwingUtil;
import beldetia.struc.MObject;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.Timer;

/**
 * Format Dialog.
 *
 *
 * <CENTER><TABLE BORDER=1 CELLPADDING=4>
 * <CAPTION><EM>FormatDialog properties</EM></CAPTION>
 * <TR>
 *   <TH>name</TH>
 *   <TH>value</TH>
 *  </TR>
 * <TR>
 *  <TD VALIGN=TOP><EM>setMolecule</EM></TD>
 *  <TD VALIGN=TOP>molecule to format</TD>
 * </TR>
 * <TR>
 *  <TD VALIGN=TOP><EM>setMObjects</EM></TD>
 *  <TD VALIGN=TOP>graphics to format (not necessary)</TD>
 * </TR>
 * <TR>
 *  <TD VALIGN=TOP><EM>show</EM></TD>
 *  <TD VALIGN=TOP>opens the dialog</TD>
 * </TR>
 * </TABLE></CENTER>
 *
 * <!--
 * @skip
 * -->
 */
public class FormatDialog implements CallbackIface, ActionListener {


  /**
   * Must be set through "setSketchPanel" before "show", because buildDialog uses it for the owner
   * window, both panels and placement.
   */
  private SketchPanel sketchPanel;

  private JDialog dialog = null;

  /**
   * Molecule and graphics objects are read only when "show" builds the dialog, so they must be set
   * before that command.
   */
  private Object molecule = null;
  private MObject[] mObjects = null;


  private FormatMoleculePanel moleculePanel;
  private MObjectPropertiesPanel propertiesPanel;

  private MAction okAction;
  private MAction cancelAction;


  /**
   * Set to "show" just before the timer starts; actionPerformed checks it to tell a timer tick
   * apart from a button press.
   */
  private String pendingAction = null;

  //------------------------- Constructor -----------------------------------

  public FormatDialog() {
    // The command strings "ok" and "cancel" are what actionPerformed matches on; the labels come
    // from the shared resources.
    okAction= new MAction("ok",MolPanel.GRESOURCES.getString("ok"));
    okAction.addActionListener(this);
    cancelAction= new MAction("cancel",MolPanel.GRESOURCES.getString("cancel"));
    cancelAction.addActionListener(this);
  }


 /**
  * Unknown commands are ignored, and every command returns null.
  */
 public Object callback(String command, Object value) {
    if (command.equals("setSketchPanel")) {
      sketchPanel = (SketchPanel)value;
    }
    else if (command.equals("setMolecule")) {
      this.molecule = value;
    }
    else if(command.equals("setMObjects")){
      // A single MObject is wrapped in a one-element array; a null value leaves mObjects null,
      // which later disables the Graphics tab, and any other type fails the array cast.
      if(value instanceof MObject)
      {
        this.mObjects = new MObject[1];
        mObjects[0] = (MObject)value;
      }
      else
        this.mObjects = (MObject[])value;
    }
    else if (command.equals("show")) {
      // Each "show" builds a fresh dialog and fresh panels from the current field values.
      buildDialog();
      dialog.pack();
      try {
          // Called reflectively; if the lookup or call throws, the trace is printed and the dialog
          // keeps its default position but is still shown.
          JDialog.class.getMethod("setLocationRelativeTo", Component.class).invoke(dialog, sketchPanel);
      } catch (Exception ex) {
          ex.printStackTrace();
      }


      // A single 20 ms timer fires on the event thread, so the dialog becomes visible after this
      // callback has returned.
      pendingAction = "show";
      Timer t = new Timer(20,this);
      t.setRepeats(false);
      t.start();
    }
    return null;
  }

  private void buildDialog() {
    // The dialog is owned by whichever window type holds the sketch panel.
    if (sketchPanel.isParentWindowDialog()) {
      dialog = new JDialog(sketchPanel.getParentDialog());
    } else {
      dialog = new JDialog(sketchPanel.getParentFrame());
    }

    dialog.addWindowListener(new WindowHandler());
    dialog.setTitle(resourceBundle.getString("FormatDialog"));
    Container contentPane = dialog.getContentPane();

    GridBagLayout gridbag = new GridBagLayout();
    contentPane.setLayout(gridbag);
    // One constraints object serves both rows; GridBagLayout.setConstraints stores a copy, so the
    // later edits for the button row do not change the tab pane's entry.
    GridBagConstraints	constraints = SwingUtil.createTopLeftConstraints();
	constraints.weightx = 1.0;
	constraints.weighty = 1.0;
	constraints.insets.top = 5;
    constraints.insets.left = 5;
    constraints.insets.right = 5;
    constraints.insets.bottom = 0;
    constraints.gridy++;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.fill = GridBagConstraints.BOTH;



    JTabbedPane tabbedPane = new JTabbedPane();
	moleculePanel = new FormatMoleculePanel(sketchPanel, molecule, dialog);
	propertiesPanel = new MObjectPropertiesPanel(sketchPanel, mObjects, dialog);
	tabbedPane.add(resourceBundle.getString("Molecule"), moleculePanel);
	tabbedPane.add(resourceBundle.getString("Graphics"), propertiesPanel);


	// Index 1 is the Graphics tab, added second above; with no objects it is disabled and the
	// Molecule tab stays selected.
	if(mObjects == null){
		tabbedPane.setEnabledAt(1,false);
		tabbedPane.setSelectedIndex(0);
	}

	gridbag.setConstraints(tabbedPane,constraints);
	contentPane.add(tabbedPane);

	// Replaces the molecule panel's own layout with a new GridBagLayout.
	GridBagLayout moleculeGridbag = new GridBagLayout();
	moleculePanel.setLayout(moleculeGridbag);
	GridBagConstraints moleculeConstraints = new GridBagConstraints();
	moleculeConstraints.gridx = 0;
	moleculeConstraints.gridy = 0;
	moleculeConstraints.anchor = GridBagConstraints.NORTHWEST;
	moleculeConstraints.fill = GridBagConstraints.VERTICAL;
	moleculeGridbag.setConstraints(moleculePanel,moleculeConstraints);




    constraints.anchor = GridBagConstraints.SOUTH;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets.top = 2;
    constraints.insets.bottom = 1;
    constraints.weighty = 0.0;
    constraints.gridy++;
    // The button panel is already added inside createButtonPanel; its constraints are attached
    // here, before pack lays the dialog out.
    gridbag.setConstraints(createButtonPanel(), constraints);

  }

/**
 * Adds itself to the content pane, so the caller only has to assign its constraints.
 */
private JPanel createButtonPanel() {
    JPanel buttonPanel = new JPanel();
	dialog.getContentPane().add(buttonPanel);
    buttonPanel.add(new ActionButton(okAction));
	buttonPanel.add(new ActionButton(cancelAction));
    return buttonPanel;
  }


  /**
   * A timer event means the deferred show; any other event comes from the OK or Cancel action and
   * is dispatched by its command string.
   */
  public void actionPerformed(ActionEvent ev) {
    if (ev.getSource() instanceof Timer) {
      if (pendingAction.equals("show")) {
        showDialog();
      }
    }
    else
	{
		String cmd= ev.getActionCommand();
	    if(cmd.equals("ok"))
			applyChanges();
		else if(cmd.equals("cancel"))
			hideDialog();

	}
  }

  private void showDialog() {
    dialog.setVisible(true);
  }

  private void hideDialog() {
    dialog.setVisible(false);
  }

  /**
   * Hides first, then applies the molecule tab before the graphics tab, then historizes the editor
   * once and repaints.
   */
  private void applyChanges(){
    dialog.setVisible(false);
	moleculePanel.applyChanges();
	propertiesPanel.applyChanges();
	sketchPanel.getEditor().historize();
	sketchPanel.repaint();
  }




	/**
	 * Closing through the window frame returns keyboard focus to the sketch panel; the OK and
	 * Cancel paths only hide the dialog.
	 */
	private class WindowHandler extends WindowAdapter{
		@Override
		public void windowClosing(WindowEvent ev)
		{
			sketchPanel.requestKeyboardFocus();
		}
	}






  private static final
	ResourceBundle resourceBundle;



  static {
    // Loaded once at class initialization; a missing bundle prints a message and ends the JVM.
    ResourceBundle bundle= null;
    try{
	bundle= SketchPanel.getResourceBundle(FormatDialog.class.getName());
    }catch(MissingResourceException e){
	System.err.println("FormatDialog.properties not found");
	System.exit(1);
    }
    resourceBundle= bundle;
  }
}
