/*
 * Undoable edit that copies a panel's figure list and selection when it is constructed, so it must
 * be created before the change it records. Undo first copies the current lists as the redo state
 * and then reinstalls the snapshot. Redo reinstalls that captured state, so it depends on undo
 * having run, which AbstractUndoableEdit also enforces.
 */
package com.c.undo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;

import com.c.draw.DrawPanel;

public class ShapeListEdit extends AbstractUndoableEdit
{
   private static final long serialVersionUID = 1L;
   protected DrawPanel panel;

   protected List oldShapes;

   protected List oldOthers;

   protected List newShapes;

   protected List newOthers;

   public ShapeListEdit(DrawPanel panel)
   {
      this.panel = panel;
      this.oldShapes = new ArrayList(panel.getShapes());
      this.oldOthers = new ArrayList(panel.getSelectedShapes());
   }

   @Override
   public void undo()
   {
      super.undo();
      this.newShapes = new ArrayList(panel.getShapes());
      this.newOthers = new ArrayList(panel.getSelectedShapes());
      panel.setShapes(this.oldShapes);
      panel.deselectAll();
      panel.getSelectedShapes().clear();
      panel.setSelectedShapes(this.oldOthers);
      panel.repaint();
   }

   @Override
   public void redo()
   {
      super.redo();
      panel.setShapes(this.newShapes);
      panel.deselectAll();
      panel.getSelectedShapes().clear();
      panel.setSelectedShapes(this.newOthers);
      panel.repaint();
   }
}
