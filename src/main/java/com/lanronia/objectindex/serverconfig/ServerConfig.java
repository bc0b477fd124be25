package com.lanronia.objectindex.serverconfig;

import java.util.Iterator;
import java.util.LinkedList;

/**
 *
 * Class for containing server configuration information.
 * Server config XML file gets digested into this class.
 *
 */
public class ServerConfig {

  /**
   * The digester fills this field from a serverType attribute, matching the setter's name rather
   * than the field's.
   */
  private String type ;
  private LinkedList mainPopulations = new LinkedList() ;

  public ServerConfig() { }

  public void setServerType(String serverType) {
    this.type = serverType ;
  }

  public String getServerType() {
    return type ;
  }

  /**
   * The digester calls this when each main-population element closes, so that population's
   * children are already attached.
   */
  public void addMainPopulation(MainPopulation population) {
    mainPopulations.add(population) ;
  }

  public int getNumMainPopulations() {
    return mainPopulations.size() ;
  }

  public Iterator getMainPopulations() {
    return mainPopulations.iterator() ;
  }
}
