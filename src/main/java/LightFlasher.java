/*
 * Constructing it starts a timer that calls DeviceControl.setLights(0, 80) every seven seconds,
 * the first call seven seconds after construction.
 */
import com.nokia.mid.ui.DeviceControl;

import java.util.Timer;
import java.util.TimerTask;

public final class LightFlasher
  extends TimerTask
{
  public LightFlasher()
  {
    new Timer().scheduleAtFixedRate(this, 7000L, 7000L);
  }
  
  public final void run()
  {
    DeviceControl.setLights(0, 80);
  }
}
