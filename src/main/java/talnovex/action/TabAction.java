/*
 * Holds a shared instance and a CommandExecutor that is created on the first getTabPanel call.
 */
package talnovex.action;

import pritalia.util.log.Log;
import talnovex.command.CommandExecutor;

public class TabAction {

  private static TabAction instance=null;
  private CommandExecutor tabPanel;
  
  public TabAction() {
    Log.info("Instanciate TabAction");
    instance = this;
  }
  public static TabAction getInstance() {
    if (instance==null)
      new TabAction();
    return instance;
  }

  private CommandExecutor getTabPanel() {
    if (tabPanel==null) {
      tabPanel = new CommandExecutor();
    }
    return tabPanel;  
  }
}
