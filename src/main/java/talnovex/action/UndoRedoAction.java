/*
 * Holds only a shared instance, which getInstance creates on first use.
 */
package talnovex.action;

import pritalia.util.log.Log;

/** 
  Undo/Redo-Actions.
*/

public class UndoRedoAction {

  private static UndoRedoAction instance=null;
  
  public UndoRedoAction() {
    Log.info("Instanciate UndoRedoAction");
    instance = this;
  }
  public static UndoRedoAction getInstance() {
    if (instance==null)
      new UndoRedoAction();
    return instance;
  }
}
