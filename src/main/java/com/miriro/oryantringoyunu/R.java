package com.miriro.oryantringoyunu;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 2131034145;
    public static int white = 2131035059;
  }

  public static final class drawable {
    private drawable() {}

    public static int accountbtn = 2131165304;
    public static int avatar1 = 2131165305;
    public static int avatar10 = 2131165306;
    public static int avatar11 = 2131165307;
    public static int avatar12 = 2131165308;
    public static int avatar13 = 2131165309;
    public static int avatar14 = 2131165310;
    public static int avatar15 = 2131165311;
    public static int avatar16 = 2131165312;
    public static int avatar2 = 2131165313;
    public static int avatar3 = 2131165314;
    public static int avatar4 = 2131165315;
    public static int avatar5 = 2131165316;
    public static int avatar6 = 2131165317;
    public static int avatar7 = 2131165318;
    public static int avatar8 = 2131165319;
    public static int avatar9 = 2131165320;
    public static int back = 2131165323;
    public static int baslik = 2131165324;
    public static int buyutec = 2131165333;
    public static int camerabtn = 2131165334;
    public static int checkbtn = 2131165335;
    public static int compass2 = 2131165336;
    public static int gamebtn = 2131165342;
    public static int hintbtn = 2131165343;
    public static int ic_launcher_background = 2131165360;
    public static int ic_launcher_foreground = 2131165361;
    public static int infobtn = 2131165371;
    public static int istatistikimg = 2131165372;
    public static int joinroombtn = 2131165373;
    public static int locked3 = 2131165374;
    public static int unlocked = 2131165451;
  }

  public static final class id {
    private id() {}

    public static int accountBtn = 2131230769;
    public static int backBtn = 2131230815;
    public static int besttime = 2131230822;
    public static int cameraBtn = 2131230834;
    public static int confirmBtn = 2131230857;
    public static int countdownTxt = 2131230868;
    public static int crtroomBtn = 2131230871;
    public static int detail1 = 2131230888;
    public static int detail2 = 2131230889;
    public static int detail3 = 2131230890;
    public static int detail4 = 2131230891;
    public static int detail5 = 2131230892;
    public static int detail6 = 2131230893;
    public static int detail7 = 2131230894;
    public static int detail8 = 2131230895;
    public static int failTxt = 2131230932;
    public static int gameContent = 2131230949;
    public static int hintBtn = 2131230964;
    public static int hintTxt = 2131230965;
    public static int imgAvatar = 2131230977;
    public static int infoBtn = 2131230982;
    public static int infoCard = 2131230983;
    public static int input_code = 2131230984;
    public static int joinroomBtn = 2131230991;
    public static int lasttime = 2131230995;
    public static int questTxt = 2131231126;
    public static int roomID = 2131231137;
    public static int scanner_view = 2131231144;
    public static int scoreList = 2131231145;
    public static int startBtn = 2131231193;
    public static int statsimg = 2131231200;
    public static int successTxt = 2131231205;
    public static int taskTxt = 2131231221;
    public static int timeTxt = 2131231239;
    public static int timerLabel = 2131231240;
    public static int title1 = 2131231242;
    public static int title2 = 2131231243;
    public static int title3 = 2131231244;
    public static int title4 = 2131231245;
    public static int title5 = 2131231246;
    public static int title6 = 2131231247;
    public static int title7 = 2131231248;
    public static int title8 = 2131231249;
    public static int totalgame = 2131231258;
    public static int txtScoreInfo = 2131231271;
    public static int userimage = 2131231277;
    public static int usernameEdit = 2131231278;
    public static int usernameInputLayout = 2131231279;
    public static int webView = 2131231291;
  }

  public static final class layout {
    private layout() {}

    public static int activity_code_confirm = 2131427356;
    public static int activity_create_room = 2131427357;
    public static int activity_game = 2131427358;
    public static int activity_information = 2131427359;
    public static int activity_join_room = 2131427360;
    public static int activity_main = 2131427361;
    public static int activity_profile = 2131427362;
    public static int activity_qr = 2131427363;
    public static int item_score = 2131427382;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131558400;
    public static int ic_launcher_foreground = 2131558401;
    public static int ic_launcher_round = 2131558402;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131689500;
    public static int ayarlar = 2131689502;
    public static int bekleniyor = 2131689503;
    public static int bilgi = 2131689504;
    public static int empty = 2131689526;
    public static int hedef_ekle = 2131689532;
    public static int karanlik_tema = 2131689538;
    public static int kodu_onayla = 2131689539;
    public static int kurucu = 2131689540;
    public static int oda_kodu_gir = 2131689707;
    public static int oda_kur = 2131689708;
    public static int odaya_katil = 2131689709;
    public static int odayi_paylas = 2131689710;
    public static int oryantring = 2131689711;
    public static int oyunu_baslat = 2131689712;
    public static int ses_efektleri = 2131689725;
    public static int title_activity_create_room = 2131689735;
    public static int title_activity_new_task = 2131689736;
    public static int user1 = 2131689739;
    public static int user2 = 2131689740;
    public static int user3 = 2131689741;
  }

  public static final class style {
    private style() {}

    public static int Base_Theme_OryantringOyunu = 2131755127;
    public static int Theme_OryantringOyunu = 2131755710;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 2131886080;
    public static int data_extraction_rules = 2131886081;
  }
}
