package unnamed;

public final class Autopilot
{
  public static int fillLevel;
	public static int[] currentPath;
	public static boolean locked;
	public static int cooldown;

  public static final void reset()
	{
     fillLevel = 0;
		 currentPath = null;
		 locked = false;
	}

  public static final void setPath(int[] path)
	{
    if(currentPath != path)
		{
			currentPath = path;
      fillLevel = 0;
			locked = false;
		}
	}

  public static final void update(int dt)
	{
		// update the cooldown timer
		if(cooldown != 0)
		{
      cooldown -= dt;
			if(cooldown <= 0)
			{
        cooldown = 0;
				reset();
			}
			return;
		}

		// process autopilot if a path is set
		if(currentPath == null) return;
		if(GameWorld.player.state == 9 || GameWorld.player.state == 10)
		{
			// cancel the autopilot
			currentPath = null;
			fillLevel = 0;
		  return;
		}

		//get the offset
		int offset = currentPath[11] - (currentPath[14]<<9);

		// don't process until past the offset
		if(GameWorld.player.pos[0] < offset) return;

		// get the bar length
		int barLength = (GameWorld.viewWidth*currentPath[5]<<10)/100;

		// timeout if too late
		int distance = GameWorld.player.pos[0] - offset;
		if(distance > barLength)
		{
		  // set the cooldown
			cooldown = 2000;
		}
		else if(!locked)
		{
      // update its fill level
			fillLevel = (distance<<10)/barLength;
		}
	}

	public static final void applyProgress()
	{
    if(cooldown == 0 && currentPath != null)
		{
      GameWorld.player.setJumpPower((fillLevel*100)>>10);
			locked = true;
			GameWorld.powerBarUsed = true;
		}
	}
}
