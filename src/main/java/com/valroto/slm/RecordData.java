/*
 * Singleton that keeps six ints of progress in record 1 of a record store named by the Screen
 * configuration. getInstance creates the object once and loads it. An empty store is seeded with
 * the current defaults; otherwise the values are read back. recordResult, reset and save write the
 * whole array again as 24 bytes, four per int. Each load or save opens the store and closes it in
 * finally, so no handle stays open between calls.
 */
package com.valroto.slm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import unnamed.Screen;

public final class RecordData {
    private static RecordData instance = null;
	/**
	 * load runs only on first creation, so later calls return the in-memory values without
	 * touching the store.
	 */
	public static RecordData getInstance()
	{
		if (instance == null) 
		{
			instance = new RecordData();
			instance.load();
		}
		return instance;
	}
	
	
	public final void load()
	{
            // openStore sits outside the try, so an unset or too-short store name throws
            // IllegalArgumentException out of load and out of getInstance.
            openStore();
            try
            {
                if (getStore().getNumRecords() == 0)
                {
                    ByteArrayOutputStream byteOutStr = new ByteArrayOutputStream();
                    DataOutputStream dataOutStr = new DataOutputStream(byteOutStr);
                    
                    for (int i = 0; i < data.length; i++)
                    {
                    	System.out.println("sssdata["+i+"]="+data[i]);
                        dataOutStr.writeInt(data[i]);
                    }                    
                    byte[] array = byteOutStr.toByteArray();
                    getStore().addRecord(array, 0, array.length);                    
                }
                else
                {
                    // Record ID 1 is the first record added to a new store, which is the record
                    // the empty-store branch creates.
                    byte[] array = getStore().getRecord(1);
                    ByteArrayInputStream byteInputStr = new ByteArrayInputStream(array);
                    DataInputStream dataInputStr = new DataInputStream(byteInputStr);
                    System.out.println("///="+data.length);
                    for (int i = 0; i < data.length; i++)
                    {
                        // A stored record shorter than 24 bytes makes readInt throw partway; the
                        // exception is swallowed and the entries not yet read keep their
                        // constructor defaults.
                        data[i] = dataInputStr.readInt();
                    }
                }
            }
            catch (Exception e)
            {
                
            }
            finally
            {
                closeStore();
            }
	}
	
	/**
	 * @return the hasProgress
	 */
	public final boolean hasProgress() 
	{
		// recordResult sets this entry to 1 and reset clears it to 0.
		if(data[0]>0)
		{
			return true;  
		}
		else
		{		
		return false;
		}
	}
	
	
	
	private void save()
	{
            openStore();
            try
            {
                // Both branches write the same bytes; only whether the record is added or
                // overwritten differs.
                if (getStore().getNumRecords() == 0)
                {
                    ByteArrayOutputStream byteOutStr = new ByteArrayOutputStream();
                    DataOutputStream dataOutStr = new DataOutputStream(byteOutStr);
                    for (int i = 0; i<data.length; i++)
                    {
                        dataOutStr.writeInt(data[i]);
                    }
                    byte[] array = byteOutStr.toByteArray();
                    getStore().addRecord(array, 0, array.length);
                }
                else 
                {
                    ByteArrayOutputStream byteOutStr = new ByteArrayOutputStream();
                    DataOutputStream dataOutStr = new DataOutputStream(byteOutStr);
                    for (int i = 0; i< data.length; i++)
                    {
                        dataOutStr.writeInt(data[i]);
                    }
                    byte[] array = byteOutStr.toByteArray();
                    getStore().setRecord(1, array, 0, array.length);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                closeStore();
            }
	}
	
	// 0:有进度 1:关卡 2:生命 3:能量 4:得分 5:最高分
	private int[] data = new int[6];
        
	public final boolean recordResult(int stage, int lives, int energy, int score)
        {
            data[0]=1;
            data[1]=stage;
            data[2]=lives;
            data[3]=energy;
            data[4] = score;
            // The stage is stored as at most 2, so getStage's byte cast always fits.
            if(data[1]>2){
                data[1]=2;
            }
            if (score > data[5])
            {
                data[5] = score;
            }
            save();
                // The save has already been written, so an out-of-lives result saves twice. For
                // example recordResult(5, 0, 80, 1200) with a best of 1000 first stores stage 2
                // and best 1200. reset then keeps 1200 and restores 3 lives and 100 energy.
                if (lives <= 0)
                {
                    reset();
                }
            return false;
	}
	
	
   private String storeName = "";
   private RecordStore store = null;

   private RecordData()
   {
      // These defaults are set before load, so a fresh store is seeded with 3 lives, 100 energy
      // and a best score of 0.
      data[2] = 3;
      data[3] = 100;
      storeName = Screen.getInstance().getStoreName();
   }
    



   private void openStore()
   {
      if (storeName == null || storeName.length() < 2)
         throw new IllegalArgumentException("Rms 库名未设置 或者 库名长度 <2");
      
      try{
         // Returns early when a store is already open; if opening fails the exception is printed
         // and store stays null.
         if (store != null)  return;
         store = RecordStore.openRecordStore(storeName, true);
      }catch (RecordStoreNotOpenException e){
         e.printStackTrace();
      }catch (RecordStoreException e){
         e.printStackTrace();
      }
   }

   private void closeStore()
   {
      if (store != null)
      {
         try{
            store.closeRecordStore();
         }catch (RecordStoreNotOpenException e){
            e.printStackTrace();
         }catch (RecordStoreException e){
            e.printStackTrace();
         }
        // Cleared even when closing failed, so the next openStore always opens a new handle.
        store = null;
      }
   }

   private RecordStore getStore()
   {
      if (store == null)
      {
         openStore();
      }
      return store;
   }

    public final String describe()
    {
        StringBuffer output = new StringBuffer();
        
        // Lives and score appear only when progress exists; the best score line is always added.
        if (!hasProgress())
        {
            output.append("当前没有进度存储记录");
        }
        else
        {            
            output.append("\n剩余生命： ");
            output.append(data[2]);
            output.append("\n得分： ");
            output.append(data[4]);
        }
        output.append("\n最高记录：");
        output.append(data[5]);
        
        return output.toString();
    }

        /**
	 * @return the score
	 */
	public final int getScore() {
		return data[4];
	}
	
	public final byte getStage() {
		return ((byte)data[1]);
	}
	
	public final int getEnergy() {
		// The byte cast keeps only values from -128 to 127; the default of 100 fits.
		return ((byte)data[3]);
	}
	
	public final int getLives() {
		return data[2];
	}
	
	public final void reset() {
		// Only the best score survives the reset; stage, score and the progress flag return to 0.
		int hi = data[5];

		data	= new int[6];
		data[2] = 3;
                data[3] = 100;
                data[5] = hi;

		save();
	}
}
