package com.jaltenix.mc.ed.data.model.upload;

/**
 * Plain mutable holder with no validation: unset ints read as 0 and unset strings as null. Only
 * gasoline is text. This is a different class from com.jaltenix.mc.ed.data.model.Vehicle, which the
 * upload code imports.
 */
public class Vehicle {

  private int id;
  private String plateNumber;
  private int reassignedOffice;
  private int km;
  private String gasoline;
  private int gaz;
  private int adblue;
  private int timeMeter;

  public int getAdblue() {
    return adblue;
  }

  public String getGasoline() {
    return gasoline;
  }

  public int getGaz() {
    return gaz;
  }

  public int getId() {
    return id;
  }

  public int getKm() {
    return km;
  }

  public String getPlateNumber() {
    return plateNumber;
  }

  public int getReassignedOffice() {
    return reassignedOffice;
  }

  public int getTimeMeter() {
    return timeMeter;
  }

  public void setAdblue(int adblue) {
    this.adblue = adblue;
  }

  public void setGasoline(String gasoline) {
    this.gasoline = gasoline;
  }

  public void setGaz(int gaz) {
    this.gaz = gaz;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setKm(int km) {
    this.km = km;
  }

  public void setPlateNumber(String plateNumber) {
    this.plateNumber = plateNumber;
  }

  public void setReassignedOffice(int reassignedOffice) {
    this.reassignedOffice = reassignedOffice;
  }

  public void setTimeMeter(int timeMeter) {
    this.timeMeter = timeMeter;
  }
}
