/*
 * Top-level Population variant with one catalog flag, which stays false until setUsesCatalogs is
 * called.
 */
package com.lanronia.objectindex.serverconfig;

public class MainPopulation extends Population {

  private boolean usesCatalogs ;

  public MainPopulation() {
  }

  public void setUsesCatalogs(boolean usesCatalogs) {
    this.usesCatalogs = usesCatalogs ;
  }

  public boolean getUsesCatalogs() {
    return usesCatalogs ;
  }

}
