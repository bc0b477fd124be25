/*
 * Child entry in a Population tree that adds a property name and a post-populated flag, both set
 * and read without checks.
 */
package com.lanronia.objectindex.serverconfig;

public class ChildPopulation extends Population {

  private String propertyName ;
  /**
   * False until setPostPopulated is called.
   */
  private boolean postPopulated ;

  public ChildPopulation() { }

  public String getPropertyName() {
    return propertyName ;
  }

  public void setPropertyName(String propertyName) {
    this.propertyName = propertyName ;
  }

  public boolean isPostPopulated() {
    return postPopulated ;
  }

  public void setPostPopulated(boolean postPopulated) {
    this.postPopulated = postPopulated ;
  }

}
