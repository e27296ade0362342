package ua.dorravan.ttsnotifier;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int ic_launcher_background = 0x7f05005f;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_foreground = 0x7f070090;
  }

  public static final class id {
    private id() {}

    public static int btnCallRole = 0x7f080065;
    public static int btnNotifAccess = 0x7f080066;
    public static int btnTest = 0x7f080067;
    public static int btnUpdate = 0x7f080068;
    public static int check = 0x7f080076;
    public static int etKeywordsExclude = 0x7f0800bc;
    public static int etKeywordsInclude = 0x7f0800bd;
    public static int etSearch = 0x7f0800be;
    public static int icon = 0x7f0800e3;
    public static int label = 0x7f0800f4;
    public static int progressApps = 0x7f080171;
    public static int rvApps = 0x7f08017f;
    public static int swBtOnly = 0x7f0801bd;
    public static int swEnabled = 0x7f0801be;
    public static int tvCallRole = 0x7f0801f0;
    public static int tvFooter = 0x7f0801f1;
    public static int tvListTitle = 0x7f0801f2;
    public static int tvNotifAccess = 0x7f0801f3;
  }

  public static final class layout {
    private layout() {}

    public static int activity_main = 0x7f0b001c;
    public static int item_app = 0x7f0b002f;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0d0000;
    public static int ic_launcher_round = 0x7f0d0001;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f0f001c;
    public static int dnd_title = 0x7f0f002f;
    public static int grant_call_role = 0x7f0f0035;
    public static int grant_notification = 0x7f0f0036;
    public static int keywords_hint = 0x7f0f003a;
    public static int selected_apps = 0x7f0f00a8;
    public static int test_say = 0x7f0f00ac;
  }

  public static final class style {
    private style() {}

    public static int Theme_TTSNotifier = 0x7f100274;
  }
}
