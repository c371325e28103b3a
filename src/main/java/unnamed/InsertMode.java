package unnamed;

public enum InsertMode {
  P(), B(), I(), SP(), SI();

  InsertMode() {
  }
  
  public boolean isNonItalic() {
    return this != I && this != SI;
  }
}
