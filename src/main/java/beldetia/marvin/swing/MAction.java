package beldetia.marvin.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.event.EventListenerList;

/**
 * An action with a name and a label. Its listeners receive events whose
 * action command is the name of the action.
 */
public class MAction extends AbstractAction {
    private String name;
    private EventListenerList listeners = new EventListenerList();

    public MAction(String name, String label) {
        super(label);
        this.name = name;
    }

    public void addActionListener(ActionListener l) {
        listeners.add(ActionListener.class, l);
    }

    public void actionPerformed(ActionEvent e) {
        ActionEvent event = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED,
                                            name, e.getWhen(), e.getModifiers());
        ActionListener[] list = (ActionListener[])listeners.getListeners(ActionListener.class);
        for (int i = 0; i < list.length; i++) {
            list[i].actionPerformed(event);
        }
    }
}
