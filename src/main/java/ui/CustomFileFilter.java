package ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Is used to filter the file list in the file dialog.
 */
public class CustomFileFilter extends FileFilter
{

	String customFilter = null;
	
	public CustomFileFilter()
	{
	}
	
	public void setFilter(String filter)
	{
		customFilter = filter;
	}
	
	// Look if the file pointed by f is accepted.
	public boolean accept(File f)
	{
		// Directories are always accepted so that the user can navigate into them.
		if (f.isDirectory())
		{
			return true;
		}
		
		// With a null or empty filter, every file is accepted.
		if (customFilter == null)
		{
			return true;
		}
		
		if (customFilter.compareTo("") == 0)
		{
			return true;
		}
		
		else
		{
			// This is a plain, case-sensitive suffix match on the file name.
			String name = f.getName();
			if (name.endsWith(customFilter))
			{
				return true;
			}
		}

		return true;
	}

	// A description of what can be filtered.
	public String getDescription()
	{
		return "Just Directories";
	}
}
