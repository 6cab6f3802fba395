/*
 * Couples a Swing UndoManager with an UndoableEditSupport that feeds it the edits posted through
 * addEdit, plus two actions whose enabled state is read live from the manager. Undo and redo run
 * either directly or through the actions bound to Ctrl+Z and Ctrl+T. After an edit, a reset or an
 * action, enabled notifications are fired so bound controls refresh. Completed undo and redo steps
 * are also reported to the manager's own property listeners.
 */
package com.c.undo;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;
import javax.swing.undo.UndoableEditSupport;

/**
 * Manager that delegates undo and redo actions.
 */
public class UndoRedoManager
{
   protected UndoableEditSupport undoSupport = new UndoableEditSupport();

   protected PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

   protected UndoManager undoManager = new UndoManager();

   protected UndoAction undoAction;

   protected RedoAction redoAction;

   public static final KeyStroke undoKeyStroke = KeyStroke.getKeyStroke("control Z");

   public static final KeyStroke redoKeyStroke = KeyStroke.getKeyStroke("control T");

   public UndoRedoManager()
   {
      // This registration is what lets postEdit in addEdit reach undoManager; without it, posted
      // edits would never be recorded.
      undoSupport.addUndoableEditListener(undoManager);
   }

   /**
    * Binds both actions in the component's default input map, which applies while the component
    * has focus. It also creates the actions, which updateActionStates requires.
    */
   public void installActions(JComponent component)
   {
      InputMap im = component.getInputMap();
      ActionMap am = component.getActionMap();

      am.put("undo", getUndoAction());
      im.put(undoKeyStroke, "undo");
      am.put("redo", getRedoAction());
      im.put(redoKeyStroke, "redo");
   }

   public void addPropertyChangeListener(String name, PropertyChangeListener l)
   {
      changeSupport.addPropertyChangeListener(name, l);
   }

   public void addPropertyChangeListener(PropertyChangeListener listener)
   {
      changeSupport.addPropertyChangeListener(listener);
   }

   public void reset()
   {
      undoManager.discardAllEdits();
      updateActionStates();
   }

   public void addEdit(UndoableEdit edit)
   {
      undoSupport.postEdit(edit);
      updateActionStates();
   }

   /**
    * Fires enabled with old value !b and new value b, so every call reports a change and listeners
    * re-read isEnabled. Both actions must exist first, through installActions or the two getters,
    * since addEdit and reset also call this and it dereferences both fields.
    */
   public void updateActionStates()
   {
      boolean b = undoManager.canUndo();
      undoAction.firePropertyChange("enabled", !b, b);
      b = undoManager.canRedo();
      redoAction.firePropertyChange("enabled", !b, b);
   }

   /**
    * Does nothing when there is nothing to undo. Otherwise it fires an undo event whose fixed
    * values, true and false, always differ, so the event is never suppressed. It does not refresh
    * the actions; actionPerformed does that afterwards.
    */
   public void undo()
   {
      if (undoManager.canUndo())
      {
         undoManager.undo();
         fireActionChange("undo", true, false);
      }
   }

   private void fireActionChange(String name, Object oldValue, Object newValue)
   {
      changeSupport.firePropertyChange(name, oldValue, newValue);
   }

   /**
    * Mirrors undo, firing a redo event only after a step was actually redone.
    */
   public void redo()
   {
      if (undoManager.canRedo())
      {
         undoManager.redo();
         fireActionChange("redo", true, false);
      }
   }

   public UndoManager getUndoManager()
   {
      return undoManager;
   }

   /**
    * Created on first request and reused afterwards, so every caller shares one instance and its
    * listeners.
    */
   public Action getUndoAction()
   {
      if (undoAction == null)
         undoAction = new UndoAction("撤销");
      return undoAction;
   }

   public Action getRedoAction()
   {
      if (redoAction == null)
         redoAction = new RedoAction("重做");

      return redoAction;
   }

   class UndoAction extends AbstractAction
   {
      private static final long serialVersionUID = 1L;

      UndoAction(String name)
      {
         super(name);
      }

      UndoAction(String name, Icon icon)
      {
         super(name, icon);
      }

      /**
       * The state is queried from undoManager each time instead of using the flag AbstractAction
       * stores, so setEnabled would not change what this returns.
       */
      @Override
      public boolean isEnabled()
      {
         return undoManager.canUndo();
      }

      public void actionPerformed(ActionEvent e)
      {
         // undo() alone leaves the actions' enabled state stale, so the refresh follows it here.
         undo();
         updateActionStates();
      }

      // changeSupport here is the field inherited from AbstractAction
      @Override
      protected void firePropertyChange(String p, Object oldValue, Object newValue)
      {
         // Returns early when no change support exists yet or when the old and new values are
         // equal, so equal notifications never reach listeners.
         if (changeSupport == null || (oldValue != null && newValue != null && oldValue.equals(newValue)))
         {
            return;
         }

         changeSupport.firePropertyChange(p, oldValue, newValue);
      }
   }

   class RedoAction extends AbstractAction
   {
      private static final long serialVersionUID = 1L;

      RedoAction(String name)
      {
         super(name);
      }

      RedoAction(String name, Icon icon)
      {
         super(name, icon);
      }

      @Override
      public boolean isEnabled()
      {
         // Read live from undoManager, as in UndoAction.isEnabled.
         return undoManager.canRedo();
      }

      public void actionPerformed(ActionEvent e)
      {
         redo();
         updateActionStates();
      }

      // changeSupport here is the field inherited from AbstractAction
      @Override
      protected void firePropertyChange(String p, Object oldValue, Object newValue)
      {
         // Same suppression rule as in UndoAction.
         if (changeSupport == null || (oldValue != null && newValue != null && oldValue.equals(newValue)))
         {
            return;
         }

         changeSupport.firePropertyChange(p, oldValue, newValue);
      }
   }

}
