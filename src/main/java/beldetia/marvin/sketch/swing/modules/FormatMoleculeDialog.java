/*
 * Shows a dialog with a single molecule formatting panel, configured through string callback
 * commands and opened by "show" via a deferred timer. "show" builds a new dialog each time from
 * the stored sketch panel and molecule, packs and positions it, then a 20 ms single-shot timer
 * makes it visible. OK hides the dialog, historizes, applies the panel's changes, copies the
 * default colour set into the editor's document and historizes again; Cancel only hides it.
 */
package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.swing.ActionButton;
import beldetia.marvin.swing.MAction;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.ColorSetUtil;
import beldetia.marvin.util.SwingUtil;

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
import javax.swing.Timer;

/**
 * Format Dialog.
 *
 *
 * <CENTER><TABLE BORDER=1 CELLPADDING=4>
 * Properties:
 * <UL>
 * <LI>setMolecule: molecule to format</LI>
 * <LI>show: opens the dialog</LI>
 * </UL>
 * </TABLE></CENTER>
 *
 * <!--
 * @skip
 * -->
 */
public class FormatMoleculeDialog implements CallbackIface, ActionListener{
  /**
   * Must be set through "setSketchPanel" before "show"; buildDialog and applyChanges both
   * dereference it.
   */
  private SketchPanel sketchPanel;

  private Object molecule = null;

  private JDialog dialog = null;

  private FormatMoleculePanel moleculePanel;


  private MAction okAction;
  private MAction cancelAction;


  /**
   * Holds "show" while the timer is pending so actionPerformed can tell the timer apart from
   * button events.
   */
  private String pendingAction = null;

  //------------------------- Constructor -----------------------------------

  public FormatMoleculeDialog() {
    okAction= new MAction("ok",MolPanel.GRESOURCES.getString("ok"));
    okAction.addActionListener(this);
    cancelAction= new MAction("cancel",MolPanel.GRESOURCES.getString("cancel"));
    cancelAction.addActionListener(this);
  }


 /**
  * Unrecognized commands are ignored; the return value is always null.
  */
 public Object callback(String command, Object value) {
    if (command.equals("setSketchPanel")) {
      sketchPanel = (SketchPanel)value;
    }
    else if (command.equals("setMolecule")) {
      this.molecule = value;
    }
    else if (command.equals("show")) {
      buildDialog();
      dialog.pack();
      try {
          // A reflective call; on failure the stack trace is printed and the dialog is still shown
          // at its default location.
          JDialog.class.getMethod("setLocationRelativeTo", Component.class).invoke(dialog, sketchPanel);
      } catch (Exception ex) {
          ex.printStackTrace();
      }

      pendingAction = "show";
      // Non-repeating 20 ms timer on the event thread that defers the visibility change until
      // after this callback returns.
      Timer t = new Timer(20,this);
      t.setRepeats(false);
      t.start();
    }
    return null;
  }

  private void buildDialog() {
    if (sketchPanel.isParentWindowDialog()) {
      dialog = new JDialog(sketchPanel.getParentDialog());
    } else {
      dialog = new JDialog(sketchPanel.getParentFrame());
    }

    dialog.addWindowListener(new WindowHandler());
    dialog.setTitle(resourceBundle.getString("FormatMoleculeDialog"));
    Container contentPane = dialog.getContentPane();

    GridBagLayout gridbag = new GridBagLayout();
    contentPane.setLayout(gridbag);
    // The molecule row keeps weighty 0 and has no fill set here, so it keeps its preferred height.
    GridBagConstraints	constraints = SwingUtil.createTopLeftConstraints();
	constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.gridy = 0;
    constraints.gridx = 0;
    constraints.weighty = 0.0;
	moleculePanel = new FormatMoleculePanel(sketchPanel, molecule, dialog);
	// Container.add returns the added panel, so it is added and given its constraints in one step.
	gridbag.setConstraints(contentPane.add(moleculePanel),constraints);

    constraints.anchor = GridBagConstraints.SOUTH;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.insets.top = 2;
    constraints.insets.bottom = 1;
    constraints.weighty = 0.0;
    constraints.gridy++;
    constraints.gridx = 0;
    // createButtonPanel adds the panel itself; only the row's constraints are set here, and
    // GridBagLayout copies them.
    gridbag.setConstraints(createButtonPanel(dialog), constraints);
  }

	private JPanel createButtonPanel(JDialog d) {
		JPanel buttonPanel = new JPanel();
		d.getContentPane().add(buttonPanel);
		buttonPanel.add(new ActionButton(okAction));
		buttonPanel.add(new ActionButton(cancelAction));
		return buttonPanel;
	}


  /**
   * Timer events trigger the pending show; otherwise the action command selects between applying
   * and hiding.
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
   * historize runs once before the panel applies its changes and once after the colour copy, with
   * the repaint in between.
   */
  private void applyChanges(){
    dialog.setVisible(false);
	sketchPanel.getEditor().historize();
	sketchPanel.repaint();
	moleculePanel.applyChanges();
    // Copies the default colour set from the editor's document onto the editor's piece after the
    // panel's changes are in place.
    ColorSetUtil.copyDefaultSetColor(sketchPanel.getEditor().getDocument(),
                                     sketchPanel.getEditor().getPiece());
	sketchPanel.getEditor().historize();
  }






	/**
	 * Returns keyboard focus to the sketch panel when the window is closed from its frame.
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
    ResourceBundle bundle= null;
    try{
	// The bundle is looked up under FormatMoleculePanel's class name, so the title key
	// "FormatMoleculeDialog" must exist there; if the bundle is missing the JVM exits during class
	// initialization.
	bundle= SketchPanel.getResourceBundle(FormatMoleculePanel.class.getName());
    }catch(MissingResourceException e){
	System.err.println("FormatMoleculePanel.properties not found");
	System.exit(1);
    }
    resourceBundle= bundle;
  }
}
