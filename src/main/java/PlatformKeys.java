/**
 * Holds the soft key codes that menus and prompts compare against, -6 and -7 by default.
 * detectPlatform keeps these defaults when the platform property is missing or contains either of
 * two vendor names, or when the first vendor class loads. Each of the other two probed classes
 * sets its own pair instead.
 */
public final class PlatformKeys
{
  public static int softKeyLeft = -6;
  public static int softKeyRight = -7;
  
  // picks the soft key codes by probing for vendor specific classes
  public static void detectPlatform()
  {
    String platform;
    if ((platform = System.getProperty("microedition.platform")) != null)
    {
      platform = platform.toLowerCase();
      if ((platform.indexOf("ericsson") != -1) || (platform.indexOf("nokia") != -1)) {
        return;
      }
    }
    else
    {
      return;
    }
    try
    {
      // The first class that loads decides; each later probe runs only when all earlier ones have
      // thrown.
      Class.forName("com.samsung.util.Vibration");
      return;
    }
    catch (Throwable notSamsung)
    {
      try
      {
        Class.forName("com.siemens.mp.io.file.FileConnection");
        softKeyLeft = -1;
        softKeyRight = -4;
        return;
      }
      catch (Throwable notSiemens)
      {
        try
        {
          Class.forName("com.motorola.io.file.FileConnection");
          softKeyLeft = -21;
          softKeyRight = -22;
          return;
        }
        catch (Throwable notMotorola) {}
      }
    }
  }
  
  public static int getSoftKeyLeft()
  {
    return softKeyLeft;
  }
  
  public static int getSoftKeyRight()
  {
    return softKeyRight;
  }
}
