package unnamed;

public final class KeyMapper
{
  /* Sets the mapping for one slot */
	public static final void setKeyMapping(int i,int index,int value)
	{
		GameWorld.drawCodes[i] = index;
		GameWorld.drawTypes[i] = value;
	}

	public static final void mapFireKey(int id)
	{
		setKeyMapping(id,169,8);
	}

  public static final void mapLeftKey(int id)
	{
    setKeyMapping(id,168,2);
	}

  public static final void mapRightKey(int id)
	{
    setKeyMapping(id,171,0);
	}
	
  public static final void mapUpKey(int id)
	{
    setKeyMapping(id,170,0);
	}
	
  public static final void mapDownKey(int id)
	{
    setKeyMapping(id,173,0);
	}
	
  public static final void mapBackKey(int id)
	{
    setKeyMapping(id,172,0);
	}
		
  /* Sets the default mappings for all slots */
  public static final void initKeyMap()
	{
		GameWorld.currentIndex = -1;
		for(int i = 0;i < 10;i++)
		{
		   setKeyMapping(i,"".charAt(i),"".charAt(i));
		}
		
		//default mapping for the last slot
		setKeyMapping(10,-1,7);
	}
}
