package com.daltaren.ecoghost;

public final class R {
  private R() {}

  public static final class color {
    private color() {}
    public static int bg = 0x7f040002;
    public static int icon_bg = 0x7f040010;
    public static int icon_fg = 0x7f040011;
  }

  public static final class drawable {
    private drawable() {}
    public static int ic_launcher_background = 0x7f06001d;
    public static int ic_launcher_foreground = 0x7f06001e;
  }

  public static final class font {
    private font() {}
    public static int manrope = 0x7f070000;
  }

  public static final class mipmap {
    private mipmap() {}
    public static int ic_launcher = 0x7f0b0000;
  }

  public static final class string {
    private string() {}
    public static int app_name = 0x7f0c0003;
  }

  public static final class style {
    private style() {}
    public static int Theme_EcoGhost = 0x7f0d0011;
    public static int Theme_EcoGhost_Splash = 0x7f0d0012;
  }

  public static final class xml {
    private xml() {}
    public static int file_paths = 0x7f0f0000;
  }
}
