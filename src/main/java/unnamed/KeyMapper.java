package unnamed;

public final class KeyMapper
{
  /* Sets the popup text id and popup type of one slot */
	public static final void setPopup(int slot,int textId,int popupType)
	{
		GameWorld.drawCodes[slot] = textId;
		GameWorld.drawTypes[slot] = popupType;
	}

	public static final void mapFireKey(int id)
	{
		setPopup(id,169,8);
	}

  public static final void mapLeftKey(int id)
	{
    setPopup(id,168,2);
	}

  public static final void mapRightKey(int id)
	{
    setPopup(id,171,0);
	}
	
  public static final void mapUpKey(int id)
	{
    setPopup(id,170,0);
	}
	
  public static final void mapDownKey(int id)
	{
    setPopup(id,173,0);
	}
	
  public static final void mapBackKey(int id)
	{
    setPopup(id,172,0);
	}
		
  /* Sets the default popups of all slots */
  public static final void initKeyMap()
	{
		GameWorld.currentIndex = -1;
		for(int i = 0;i < 10;i++)
		{
		   setPopup(i,"".charAt(i),"".charAt(i));
		}
		
		//default popup for the last slot
		setPopup(10,-1,7);
	}
}
