/*
 * Copies asset files and unpacks zip archives onto the app's external storage, with every write
 * going through writeFile and copyStream, which stream in 8192-byte chunks. I/O failures are
 * printed and swallowed, so callers get no signal that a copy or unzip failed and may find a
 * partial file.
 */
package com.cybelio.gamemaker;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileHelper
{
	public static String getSDCardDirPath(Context aContext)
	{
		// The trailing slash lets callers append a file name directly.
		return aContext.getExternalFilesDir(null).getPath() + "/";
	}

	public static void copyFileFromAssets(Context aContext, String aAssetName, String aPath)
	{
		try (InputStream tInput = aContext.getAssets().open(aAssetName))
		{
			writeFile(tInput, new File(aPath));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static void unZip(String aZipPath, String aDir)
	{
		try (ZipInputStream tZip = new ZipInputStream(new FileInputStream(aZipPath)))
		{
			for (ZipEntry tEntry = tZip.getNextEntry(); tEntry != null; tEntry = tZip.getNextEntry())
			{
				File tFile = new File(aDir, tEntry.getName());
				// A file entry's parent folders are made by writeFile, so archives that list no
				// directory entries still unpack.
				if (tEntry.isDirectory()) tFile.mkdirs();
				else writeFile(tZip, tFile);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static void deleteFile(String aPath)
	{
		new File(aPath).delete();
	}

	// Copies into aDir each font file of the assets that aDir lacks.
	public static void updateFontNameFromAssets(Context aContext, String aDir)
	{
		try
		{
			for (String tName : aContext.getAssets().list(""))
			{
				String tLower = tName.toLowerCase();
				// Fonts already in aDir are kept, not overwritten, and the extension test ignores
				// case, so "A.TTF" matches too.
				if ((tLower.endsWith(".ttf") || tLower.endsWith(".otf")) && !new File(aDir, tName).exists())
					copyFileFromAssets(aContext, tName, aDir + tName);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private static void writeFile(InputStream aInput, File aFile) throws IOException
	{
		aFile.getParentFile().mkdirs();
		try (OutputStream tOutput = new FileOutputStream(aFile))
		{
			copyStream(aInput, tOutput);
		}
	}

	static void copyStream(InputStream aInput, OutputStream aOutput) throws IOException
	{
		byte[] tBuffer = new byte[8192];
		// Stops when read returns -1 at end of stream; both streams are left open for the caller
		// to close.
		for (int tCount = aInput.read(tBuffer); tCount > 0; tCount = aInput.read(tBuffer))
			aOutput.write(tBuffer, 0, tCount);
	}
}
