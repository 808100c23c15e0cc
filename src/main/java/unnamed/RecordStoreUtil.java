package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Helper class to support additional RecordStore APIs
 */
public final class RecordStoreUtil
{
	private static Random random = null;

  public static final int randomInt(int range)
	{
    if(random == null) random = new Random(System.currentTimeMillis());
		return Math.abs(random.nextInt() % range);
	}

	public static final boolean writeRecord(String store,int index,byte[] data)
	{
		boolean success = true;
		RecordStore rs = null;
		try
		{
			// open or create the record store
			rs = RecordStore.openRecordStore(store,true);

			// if there aren't enough records then add some buffer space
			byte[] buffer = new byte[]{0};
			while(rs.getNumRecords() < index)
			{
				rs.addRecord(buffer, 0, buffer.length);
			}

			// write the record
			rs.setRecord(index, data, 0, data.length);
			// close the record store
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
			success = false;
			try
			{
				if (rs != null) rs.closeRecordStore();
			}
			catch (Exception e2)
			{
			}
		}
		return success;
	}

  public static final byte[] readRecord(String store,int index)
	{
		byte[] data  = null;
		RecordStore rs = null;
		try
		{
			// open or create the record store
			rs = RecordStore.openRecordStore(store,true);

			// read the record
			data = new byte[rs.getRecordSize(index)];
			byte[] buffer = rs.getRecord(index);
			System.arraycopy(buffer,0,data,0,data.length);
		}
		catch (InvalidRecordIDException invalidRecord)
		{
			// return what was read so far
		}
		catch (Exception e)
		{
      // return what was read so far
		}
		finally
		{
			try
			{
				// close the record store
				if(rs != null) rs.closeRecordStore();
			}
			catch(Exception e) { }
		}
		return data;
	}

	public static final void deleteStore(String name)
	{
		try
		{
			// delete the named store
			RecordStore.deleteRecordStore(name);
		}
		catch (Exception e)
		{
		}
	}

	/* Retrieves one record from a store returns stream or null */
	public static final DataInputStream readRecordStream(String store,int index)
	{
		DataInputStream result = null;
		byte[] data;
		if((data = readRecord(store,index)) != null)
		{
			result = new DataInputStream(new ByteArrayInputStream(data));
		}
		return result;
	}
}
