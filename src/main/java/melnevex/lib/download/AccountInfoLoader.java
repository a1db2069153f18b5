/*
 * Loads the signed-in user's AccountInfo from an encrypted JSON file in a per-username folder
 * under the app directory and wraps it in a ValueHolder. Any failure while reading, decrypting or
 * parsing is logged and yields a holder with a null value. createSource also records the folder
 * name that createRequest later hands to AccountInfoSaver.
 */
package melnevex.lib.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import app.support.TaggedLog;
import melnevex.lib.ShareAndFileUtils;
import melnevex.lib.data.AccountInfo;
import melnevex.lib.device.StorageHelper;

public class AccountInfoLoader extends AbstractLoader<AccountInfo> 
{
	/**
	 * Username used as the folder name; createSource sets it, so it is still null if createRequest
	 * runs first.
	 */
	private String accountFolder;
	
	@Override
	public Task<AccountInfo> createRequest(ValueHolder<AccountInfo> source)
	{		
		return new AccountInfoSaver(accountFolder, AppContext.getInstance().getServiceClient());
	}

	@Override
	protected ValueHolder<AccountInfo> createSource() 
	{
		AccountInfo accountInfo = null;
		accountFolder = AppContext.getInstance().getApiRequest().getUsername();
		
		File folder = new File(StorageHelper.getAppDir(), accountFolder);
		
		if(!folder.isDirectory() || !folder.exists())
		{
			folder.mkdir();
		}
		
		File accountFile = new File(folder,"accountInfomation.txt");
		
		// A missing file is not an error: accountInfo stays null and an empty holder is returned.
		if(accountFile.exists())
        {          
            FileInputStream accountInputStream = null;
            
            try
            {
                accountInputStream = new FileInputStream(accountFile);
                byte[] bytes = ShareAndFileUtils.readAllBytes(accountInputStream);
                accountInputStream.close();
                // The file holds encrypted bytes, which are decrypted before being read as UTF-8
                // JSON.
                bytes = ShareAndFileUtils.decryptBytes(bytes, true);
                String json = new String(bytes,"UTF-8");
                
                AccountInfoParser paser = new AccountInfoParser();
                accountInfo = paser.parse(json);
            }
            catch(FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch(JsonConvertException e)
            {
                TaggedLog.error("JsonConvertException", "convert json error");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Closes the stream when an exception skipped the close inside the try; closing an
                // already closed FileInputStream has no effect.
                try
                {
                    if(accountInputStream != null)
                    {
                        accountInputStream.close();
                    }
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

		return new ValueHolder<AccountInfo>(accountInfo);
	}

}
