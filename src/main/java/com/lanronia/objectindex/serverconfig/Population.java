/*
 * Base for main and child populations: an object type name plus an ordered list of children, so
 * populations can nest to any depth.
 */
package com.lanronia.objectindex.serverconfig;

import java.util.Iterator;
import java.util.LinkedList;

public abstract class Population {

  protected String objectType ;
  protected LinkedList children = new LinkedList() ;

  public Population() { }

  public String getObjectType() {
    return this.objectType ;
  }

  public void setObjectType(String typeName) {
    objectType = typeName ;
  }

  public void addChild(ChildPopulation child) {
    // No checks are made, so duplicates and null are kept in insertion order.
    this.children.add(child) ;
  }

  public int getNumChildren() {
    return children.size() ;
  }

  public Iterator getChildren() {
    return children.iterator() ;
  }
}
