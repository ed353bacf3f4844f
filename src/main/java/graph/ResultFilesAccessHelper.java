/*
 * Reads gzip-compressed text files of numeric columns into point lists for plotting, and widens a
 * shared Amplitude range as it reads; it also rewrites, copies, renames, deletes and compresses
 * such files. The multi-file readers list a directory with getFilteredFileNames, sort the paths in
 * a TreeSet, and select files by a twelve-digit number taken from just before a seven-character
 * suffix. They then decompress each selected file with unzipLines and pass its lines to a per-file
 * parser. The parsers treat Amplitude as both input and output: on the first file they may seed
 * the ranges from the data, and on later files they continue from the stored ranges, so one
 * Amplitude must be passed through a whole read. Only copyFiles touches the frame, for its
 * progress bar; every other method also works with the null frame that main passes.
 */
package graph;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ui.GabyUIFrame;

public class ResultFilesAccessHelper {

	/**
	 * Read only by copyFiles; it may be null for every other method.
	 */
	private GabyUIFrame frame = null;

	public ResultFilesAccessHelper(GabyUIFrame frame) {
		this.frame = frame;
	}

	/**
	 * Decompresses the file and reads it with the platform default charset. It drops empty lines,
	 * and it drops the first line whenever the path contains "stmp".
	 */
	public ArrayList<String> unzipLines(String filePath) throws FileNotFoundException, IOException {
	
		ArrayList<String> lines = new ArrayList<String>();

        File file = new File(filePath);
        GZIPInputStream gzip = new GZIPInputStream(new FileInputStream(file));
        BufferedReader bReader = new BufferedReader(new InputStreamReader(gzip));
        
        boolean skipFirstLine = false;
        // The test covers the whole path, directory names included. For example, any file under a
        // directory whose name contains "stmp" also loses its first line.
        if (filePath.indexOf("stmp") != -1) {
        	skipFirstLine = true;
        }
        
        String line = null;
        while((line = bReader.readLine()) != null) {
        	// The flag is cleared on the first pass, so only one line is discarded, even if that
        	// line is empty.
        	if (!skipFirstLine) {
        		if (!line.isEmpty()) {
        			lines.add(line);
        		}
        	}
        	else {
        		skipFirstLine = false;
        	}
        }
        bReader.close();
        
        return lines;
	}
	
	public ArrayList<String> unzipLines(String filePath, int step) throws FileNotFoundException, IOException {
		
		ArrayList<String> lines = new ArrayList<String>();
		
		if (step < 1) {
			// A step of zero or less returns an empty list without opening the file.
			return lines;
		}

        File file = new File(filePath);
        GZIPInputStream gzip = new GZIPInputStream(new FileInputStream(file));
        BufferedReader bReader = new BufferedReader(new InputStreamReader(gzip));
        
        String line = null;
        int count = 0;
        while((line = bReader.readLine()) != null) {
        	count++;
        	if (count == step) {
       			lines.add(line);
       			count = 0;
        	}
        }
        bReader.close();
        
        return lines;
	}
	
	/**
	 * Overwrites filePath with the gzip-compressed text. write adds no line separator, so each
	 * string must carry its own "\n", as the rows built by generateSinTestData and
	 * modifyOriginalResultsToDiscardTimeFiles do.
	 */
	public void zipLines(String filePath, ArrayList<String> lines) throws FileNotFoundException, IOException {
		
        File file = new File(filePath);
        GZIPOutputStream gzip = new GZIPOutputStream(new FileOutputStream(file));
        PrintWriter outputStream = new PrintWriter(new OutputStreamWriter(gzip));
        
        for (String line:lines) {
        	outputStream.write(line);
        }

        outputStream.flush();
        
        // Closing the writer also closes the GZIPOutputStream, which writes the gzip trailer;
        // without it the file would be truncated.
        outputStream.close();
	}
	
	/**
	 * Reads the whole decompressed content in 2048-byte chunks. It decodes each chunk with the
	 * default charset, then splits the joined text into rows.
	 */
	public ArrayList<String> unzip(String fileName) throws IOException {
		
		ArrayList<String> rows = new ArrayList<String>();

		StringBuffer bytes = new StringBuffer();
		
        InputStream fileInputStream = new FileInputStream(fileName);

        GZIPInputStream gzipInputStream = new GZIPInputStream(fileInputStream);

        int numberRead = -1;
        do {
        	byte[] buf = new byte[2048];
			numberRead = gzipInputStream.read(buf);

			if (numberRead > 0) {
				byte[] result = Arrays.copyOf(buf, numberRead);
				String string = new String(result);
				bytes.append(string);
			}
        }
        while (numberRead != -1);
        // A run of CR and LF characters counts as one separator, so blank lines vanish. A leading
        // newline still gives one empty first row, and trailing empties are dropped by split.
        String lines[] = bytes.toString().split("[\\r\\n]+");
        Collections.addAll(rows, lines);

        gzipInputStream.close();
        
        return rows;
	}
	
	public Double readFileTwoValues(ArrayList<String> lines, ArrayList<Double> values, Amplitude amplitude, boolean startFromBegining, int skip) {
			
        Double firstValueX = 0.0;
		if (lines.size() == 0) {
			return firstValueX;
		}

        Double xMin = 0.0;
        Double xMax = 0.0;
        Double yMin = 0.0;
        Double yMax = 0.0;
        
        // Seeding from the first line only happens when it has exactly two tokens. Otherwise all
        // four bounds stay 0.0, so zero is forced into both ranges.
        if (startFromBegining) {
        	// Process first line
			String line = lines.get(0);

			// Find minimum, maximum x and y

			String[] xy_values = line.split("\\s+"); 

			// Check if separator is used at the beggining of the line
			ArrayList<String> xy = new ArrayList<String>(); 
			// A leading separator makes split return an empty first token, which is filtered out
			// so that x and y land at indexes 0 and 1.
			for (String val:xy_values) {
				if (!val.isEmpty()) {
					xy.add(val);
				}
			}
			
			if (xy.size() == 2) {
				xMin = Double.parseDouble(xy.get(0));
				xMax = xMin;

				yMin = Double.parseDouble(xy.get(1));
				yMax = yMin;

				firstValueX = xMin;
			}
        }
        else {
        	firstValueX = amplitude.minX;
        	
           	xMin = amplitude.minX;
           	xMax = amplitude.maxX;
           	yMin = amplitude.minY;
           	yMax = amplitude.maxY;
        }
		
		// Process next lines
		int numberLines = lines.size();
		for (int k=0; k<numberLines; k+=skip) {
			
			String line = lines.get(k);

			String[] xy_values = line.split("\\s+"); 

			// Check if separator is used at the beginning of the line
			ArrayList<String> xy = new ArrayList<String>(); 
			for (String val:xy_values) {
				if (!val.isEmpty()) {
					xy.add(val);
				}
			}

			// Lines with any other token count are ignored silently.
			if (xy.size() == 2) {
				
				Double x = Double.parseDouble(xy.get(0));
				Double y = Double.parseDouble(xy.get(1));

				if (x<xMin) {
					xMin =  x;
				}
				if (x>xMax) {
					xMax =  x;
				}
				if (y<yMin) {
					yMin =  y;
				}
				if (y>yMax) {
					yMax =  y;
				}
				
				values.add(y);
			}
		}
		
		amplitude.minX = xMin;
		amplitude.maxX = xMax;
		amplitude.minY = yMin;
		amplitude.maxY = yMax;
		
		return firstValueX;
	}
	
	/**
	 * Reads "x y" lines and builds the whole y range from every line. It then emits one PairDots
	 * per complete group of skip consecutive y values, holding that group's maximum. With skip 3
	 * and ys 1, 4, 2, 7, 5, it emits (4,4) and drops the incomplete trailing group 7, 5.
	 */
	public Double readFileTwoValues2(ArrayList<String> lines, ArrayList<PairDots> values, Amplitude amplitude, boolean startFromBeggining, int skip) {
		
        Double firstValueX = 0.0;
		if (lines.size() == 0) {
			return firstValueX;
		}

        Double xMin = 0.0;
        Double xMax = 0.0;
        Double yMin = 0.0;
        Double yMax = 0.0;
        
        Double x = 0.0;
        Double y = 0.0;
        
		// Process lines
		String line = lines.get(0);
		String[] xy_values = null;
		
		// Find minimum, maximum x and y
		xy_values = line.split("\\s+"); 

		// Check if separator is used at the beginning of the line
		ArrayList<String> xy = new ArrayList<String>(); 
		for (String val:xy_values) {
			if (!val.isEmpty()) {
				xy.add(val);
			}
		}

		// This seed uses the filtered tokens, but the main loop reads raw split indexes. The two
		// agree only when each line starts with whitespace.
		if (xy.size() == 2) {
			xMin =  Double.parseDouble(xy.get(0));
			xMax = xMin; 

			yMin =  Double.parseDouble(xy.get(1));
			yMax =  yMin;
		}
        
        if (startFromBeggining) {
        	firstValueX = xMin;
        }
        else {
        	firstValueX = amplitude.minX;
           	xMin = amplitude.minX;
           	xMax = amplitude.maxX;
           	yMin = amplitude.minY;
           	yMax = amplitude.maxY;
        }
		
		int numberLines = lines.size();
		
		ArrayList<Double> dLines = new ArrayList<Double>();
		
		// Process all lines
		for (String sline:lines) {

			// There is no empty-token filtering here. Index 0 is the empty string produced by the
			// leading separator, so x is at 1 and y at 2. A line with fewer than three fields
			// throws.
			xy_values = sline.split("\\s+"); 

			x = Double.parseDouble(xy_values[1]); 
			y = Double.parseDouble(xy_values[2]); 

			if (x<xMin) {
				xMin =  x;
			}
			if (x>xMax) {
				xMax =  x;
			}
			if (y<yMin) {
				yMin =  y;
			}
			if (y>yMax) {
				yMax =  y;
			}
			
			dLines.add(y);
		}
		
		int debug_count = 0;
		
		// Keep the maximum of every interval of skip values
		Double maxInInverval = 0.0;
		int n = 0;
		for (int k=0; k<numberLines; k++) {
			
			if (debug_count == 2000) {
				int debug1 = 0;
			}
			
			// dLines holds exactly one y per input line, so k stays in range for every index up to
			// numberLines.
			y = (Double)dLines.get(k);
			
			if (n == 0) {
				maxInInverval = y;
			}
			else {
				if (maxInInverval < y) {
					maxInInverval = y;
				}
			}
			
			// n counts positions inside the current group. When it reaches skip-1, the group is
			// complete, and n is set to -1 so the increment below restarts it at 0. With skip 1
			// every value is emitted.
			if (n == skip-1) {
				n = -1;
				
				values.add(new PairDots(maxInInverval, maxInInverval));
				
				debug_count++;
			}
			n++;
		}
		
		amplitude.minX = xMin;
		amplitude.maxX = xMax;
		amplitude.minY = yMin;
		amplitude.maxY = yMax;
		
		return firstValueX;
	}
	
	/**
	 * Reads one number per line and uses the point's index as its implicit x, so amplitude's x
	 * range counts points, not file x values. Lines are visited with stride skip, which must be at
	 * least 1.
	 */
	public Double readFileOneValue(ArrayList<String> lines, ArrayList<PairDots> values, Amplitude amplitude, boolean startFromBegining, int skip) {
		int sizeBefore = values.size();
		
        Double firstValueX = 0.0;
		if (lines.size() == 0) {
			return firstValueX;
		}
		
        Double xMin = 0.0;
        Double xMax = 0.0;
        Double yMin = 0.0;
        Double yMax = 0.0;
        
        if (startFromBegining) {
        	// Process first line
			String line = lines.get(0);
			line.trim();
		
			xMin = 0.0; 
			xMax = xMin;

			// Double.parseDouble ignores surrounding whitespace itself, so the untrimmed first
			// line still parses.
			yMin =  Double.parseDouble(line);
			yMax =  yMin;

			firstValueX = xMin;

        }
        else {
        	firstValueX = amplitude.minX;
        	
           	xMin = amplitude.minX;
           	xMax = amplitude.maxX;
           	yMin = amplitude.minY;
           	yMax = amplitude.maxY;
        }
		
		// Process next lines
		int numberLines = lines.size();
		for (int k=0; k<numberLines; k+=skip) {
			
			String line = lines.get(k);
			line = line.trim();
		
			Double y = Double.parseDouble(line);

			if (y<yMin) {
				yMin =  y;
			}
			if (y>yMax) {
				yMax =  y;
			}
			
			values.add(new PairDots(y, y));
		}
		
		xMax = startFromBegining ? (double)(values.size()-1) : xMax + (values.size() - sizeBefore);

		amplitude.minX = xMin;
		amplitude.maxX = xMax;
		amplitude.minY = yMin;
		amplitude.maxY = yMax;
		
		return firstValueX;
	}
	
	/**
	 * Parses every line as one number into PairDots(y, y). It keeps no range and reads every line
	 * whatever skip is. A non-numeric line throws NumberFormatException.
	 */
	public void readFileOneValueUnique(ArrayList<String> lines, ArrayList<PairDots> values, double skip) {
		
        Double firstValueX = 0.0;
		if (lines.size() == 0) {
			return;
		}

		// Process next lines
		int numberLines = lines.size();
		for (int k=0; k<numberLines; k++) {
			
			String line = lines.get(k);
			line = line.trim();
		
			Double y = Double.parseDouble(line);

			values.add(new PairDots(y, y));
		}
	}
	
	/**
	 * Each line carries x and three numbers that PairDots.makePairDots turns into one point. The y
	 * range follows the point's getMinValue and getMaxValue rather than the raw fields. Every line
	 * becomes a point.
	 */
	public Double readFileThreeValues(ArrayList<String> lines, ArrayList<PairDots> values, Amplitude amplitude, boolean startFromBegining, int skip) {
			
        Double firstValueX = 0.0;
		if (lines.size() == 0) {
			return firstValueX;
		}

        Double xMin = 0.0;
        Double xMax = 0.0;
        Double yMin = 0.0;
        Double yMax = 0.0;
        
        Double x = 0.0;
        Double yIntervalMin = 0.0;
        Double yIntervalMax = 0.0;
        Double yIntervalDelta = 0.0;
        
        // Process first line
		String line = lines.get(0);

		// Find minimum, maximum x and y

		String[] xy_values = line.split("\\s+"); 

		// Check if separator is used at the beginning of the line
		ArrayList<String> xy = new ArrayList<String>(); 
		for (String val:xy_values) {
			if (!val.isEmpty()) {
				xy.add(val);
			}
		}

		// The seed needs exactly four tokens after filtering. Otherwise the bounds start at 0.0.
		if (xy.size() == 4) {
			xMin = Double.parseDouble(xy.get(0));
			xMax = xMin;

			yIntervalMin = Double.parseDouble(xy.get(1));
			yIntervalMax = Double.parseDouble(xy.get(2));
			yIntervalDelta = Double.parseDouble(xy.get(3));
			
			PairDots pairDots = PairDots.makePairDots(yIntervalMin, yIntervalMax, yIntervalDelta);

			yMin = pairDots.getMinValue();
			yMax = pairDots.getMaxValue();
		}
		
		if (startFromBegining) {
			firstValueX = xMin;
		}
		else {
			firstValueX = amplitude.minX;

			xMin = amplitude.minX;
			xMax = amplitude.maxX;
			yMin = amplitude.minY;
			yMax = amplitude.maxY;
		}
		
		int numberLines = lines.size();
		
		// Process next lines
		for (String sline:lines) {

			// The raw split expects a leading separator, so the fields sit at indexes 1 to 4. A
			// line without leading whitespace shifts them and can throw at index 4.
			xy_values = sline.split("\\s+"); 

			x = Double.parseDouble(xy_values[1]);

			yIntervalMin = Double.parseDouble(xy_values[2]);
			yIntervalMax = Double.parseDouble(xy_values[3]);
			yIntervalDelta = Double.parseDouble(xy_values[4]);

			PairDots pairDots = PairDots.makePairDots(yIntervalMin, yIntervalMax, yIntervalDelta);

			if (x<xMin) {
				xMin =  x;
			}
			if (x>xMax) {
				xMax =  x;
			}
			if (pairDots.getMinValue() < yMin) {
				yMin =  pairDots.getMinValue();
			}
			if (pairDots.getMaxValue() > yMax) {
				yMax =  pairDots.getMaxValue();
			}

			values.add(pairDots);
		}
		
		amplitude.minX = xMin;
		amplitude.maxX = xMax;
		amplitude.minY = yMin;
		amplitude.maxY = yMax;
		
		return firstValueX;
	}
	
	/**
	 * The same as readFileThreeValues, but it builds RawDots and scales x by x_multiplyer both in
	 * the seed and in the loop. With a multiplier of 0.001, an x of 2500 is stored in the range as
	 * 2.5.
	 */
	public Double readFileThreeValuesRaw(ArrayList<String> lines, ArrayList<RawDots> values, Amplitude amplitude, boolean startFromBegining, int skip, Double x_multiplyer) {
			
        Double firstValueX = 0.0;
		if (lines.size() == 0) {
			return firstValueX;
		}

        Double xMin = 0.0;
        Double xMax = 0.0;
        Double yMin = 0.0;
        Double yMax = 0.0;
        
        Double x = 0.0;
        Double yIntervalMin = 0.0;
        Double yIntervalMax = 0.0;
        Double yIntervalDelta = 0.0;
        
        // Process first line
		String line = lines.get(0);

		// Find minimum, maximum x and y

		String[] xy_values = line.split("\\s+"); 

		// Check if separator is used at the beginning of the line
		ArrayList<String> xy = new ArrayList<String>(); 
		for (String val:xy_values) {
			if (!val.isEmpty()) {
				xy.add(val);
			}
		}

		if (xy.size() == 4) {
			xMin = Double.parseDouble(xy.get(0)) * x_multiplyer;
			xMax = xMin;

			yIntervalMin = Double.parseDouble(xy.get(1));
			yIntervalMax = Double.parseDouble(xy.get(2));
			yIntervalDelta = Double.parseDouble(xy.get(3));
			
			RawDots rawDots = new RawDots(yIntervalMin, yIntervalMax, yIntervalDelta);

			yMin = rawDots.getMinValue();
			yMax = rawDots.getMaxValue();
		}
		
		if (startFromBegining) {
			firstValueX = xMin;
		}
		else {
			firstValueX = amplitude.minX;

			xMin = amplitude.minX;
			xMax = amplitude.maxX;
			yMin = amplitude.minY;
			yMax = amplitude.maxY;
		}
		
		int numberLines = lines.size();
		
		// Process next lines
		for (String sline:lines) {

			xy_values = sline.split("\\s+"); 

			x = Double.parseDouble(xy_values[1]) * x_multiplyer;

			yIntervalMin = Double.parseDouble(xy_values[2]);
			yIntervalMax = Double.parseDouble(xy_values[3]);
			yIntervalDelta = Double.parseDouble(xy_values[4]);

			RawDots rawDots = new RawDots(yIntervalMin, yIntervalMax, yIntervalDelta);

			if (x<xMin) {
				xMin =  x;
			}
			if (x>xMax) {
				xMax =  x;
			}
			if (rawDots.getMinValue() < yMin) {
				yMin =  rawDots.getMinValue();
			}
			if (rawDots.getMaxValue() > yMax) {
				yMax =  rawDots.getMaxValue();
			}

			values.add(rawDots);
		}
		
		amplitude.minX = xMin;
		amplitude.maxX = xMax;
		amplitude.minY = yMin;
		amplitude.maxY = yMax;
		
		return firstValueX;
	}
	
	/**
	 * Returns absolute canonical paths.
	 */
	public ArrayList<String> getFilteredFileNames(String directoryName, String filter) throws IOException {
		return this.getFilteredFileNames(directoryName, filter, true);
	}
	
	/**
	 * The filter is matched with find, so it hits anywhere in the name unless anchored: "Ex"
	 * matches "time_Ex_z1_" and "^u\\d*_z" only matches names starting with u. Only regular files
	 * directly inside the directory are listed, in listFiles order, which callers sort themselves.
	 * A missing path, or one that is not a directory, yields an empty list.
	 */
	public ArrayList<String> getFilteredFileNames(String directoryName, String filter, boolean includePath) throws IOException {

		Pattern pattern = Pattern.compile(filter);

		ArrayList<String> fileNamesResult = new ArrayList<String>();

		File dirFile = new File(directoryName);

		File[] filesAndDirs = dirFile.listFiles();

		if (filesAndDirs != null) {
			for (File file : filesAndDirs) {
				if (file.isFile()) {
					String fileName = file.getName();
					Matcher matcher = pattern.matcher(fileName);

					if (matcher.find()) {

						if (includePath) {
							// Get absolute path to file
							String filePath = file.getCanonicalPath();
							fileNamesResult.add(filePath);
						}
						else {
							fileNamesResult.add(fileName);
						}
					}
				}
			}

			return fileNamesResult;
		}
		
		return fileNamesResult;
	}
	
	/**
	 * Reads every file whose twelve-digit number equals selectedTime, in sorted path order,
	 * appending all points to data. It returns the first x reported by the first file's parser.
	 * numberOfColumns picks the parser: 2 for readFileTwoValues2, 1 for readFileOneValue.
	 */
	public Double readFiles2single(String directoryName, String filter, Long minSelectedTime, Long selectedTime, int numberOfColumns, ArrayList<PairDots> data, Amplitude amplitude, boolean startFromBegining) throws IOException {

		Double firstValueBigDivX = 0.0;

		ArrayList<String> allFilePaths = getFilteredFileNames(directoryName, filter);

		// The TreeSet sorts paths lexicographically and removes duplicates. For twelve-digit
		// zero-padded numbers under the same prefix, this matches numeric order.
		Set<String> allFilePathsSorted = new TreeSet<String>();
		allFilePathsSorted.addAll(allFilePaths);

		// Find paths of files from the selected time
		ArrayList<String> filePaths = new ArrayList<String>();
		for (String filePath: allFilePathsSorted) {
			// The path loses its seven-character suffix, such as ".dat.gz", and the next twelve
			// characters are parsed. A name ending in "_000000049221.dat.gz" gives 49221. Shorter
			// paths or non-digit characters there throw.
			String trimmed = filePath.substring(0, filePath.length()-7);
			String number = trimmed.substring(trimmed.length()-12);

			Long fileNumber = Long.parseLong(number);

			if (fileNumber.longValue() == selectedTime.longValue()) {
				filePaths.add(filePath);
			}
		}

		if (filePaths.size() == 0) {
			return firstValueBigDivX;
		}

		// Find out the skip
		String path = filePaths.get(0);
		ArrayList<String> lines = unzipLines(path);

		int numberLinesPerFile = lines.size();

		// Estimate skip
		int skip = filePaths.size() * numberLinesPerFile/4000;
		if (skip == 0) {
			skip = 1;
		}
		
		// skip is fixed at 1 regardless of the estimate. So readFileTwoValues2 emits one point per
		// line and readFileOneValue reads every line.
		skip = 1;

		// Only the first file may seed the ranges from its own data. Every later file passes false
		// and so extends the range already in amplitude.
		boolean first = true;

		ArrayList<PairDots> tempArray = new ArrayList<PairDots>();
		
		ArrayList<String> linesAsStrings = new ArrayList<String>();

		// Iterate through all files from filePaths and read data
		for (String filePath: filePaths) {

			linesAsStrings = unzipLines(filePath);

			Double value = null;
			
			tempArray.clear();

			// Any other column count reads nothing. If that happens on the first file, the method
			// returns null.
			if (numberOfColumns == 2) {
				value = readFileTwoValues2(linesAsStrings, tempArray, amplitude, first ? startFromBegining : false, skip);
				data.addAll(tempArray);
			}
			else if (numberOfColumns == 1) {
				value = readFileOneValue(linesAsStrings, tempArray, amplitude, first ? startFromBegining : false, skip);
				data.addAll(tempArray);
			}

			if (first) {
				first = false;
				firstValueBigDivX = value; 
			}
		}

		return firstValueBigDivX;
	}

	/**
	 * The time arguments and levels are passed unchanged.
	 */
	public Double readFiles3single(String directoryName, String filter, Long minSelectedTime, Long selectedTime, ArrayList<ArrayList<PairDots>> data, Integer numberOfLevels) throws IOException {
		
		return readFiles3singleSU(directoryName, filter, minSelectedTime, selectedTime, data, numberOfLevels);
	}
	
	/**
	 * Reads one inner list per selected file, with no range tracking, and returns the line count
	 * of the first selected file. Files whose number equals selectedTime are taken from each level
	 * pattern in turn, so the order of data follows pattern order, then sorted names.
	 */
	public Double readFiles3singleSU(String directoryName, String filter, Long minSelectedTime, Long selectedTime, ArrayList<ArrayList<PairDots>> data, Integer numberOfLevels) throws IOException {
		// For numberOfLevels 4 this is 4*4 - 4 + 1 = 13, and the loop builds the patterns
		// "^u13_z", "^u14_z", "^u15_z", one per level except the last. With 1 level, no pattern is
		// built and the method returns 0.0.
		Integer fromNumber = numberOfLevels*numberOfLevels - numberOfLevels + 1;
		String fromFileName = "";
		// The filter must equal one of these two strings exactly. Any other filter leaves the
		// prefix empty, giving patterns such as "^13_z".
		if ("^u\\d*_z".equals(filter)) {
			fromFileName = "u";
		}
		else if ("^s\\d*_z".equals(filter)){
			fromFileName = "s";
		}

		ArrayList<String> specificFileNames = new ArrayList<String>();
		for (int k=0; k<numberOfLevels-1; k++) {
			Integer num = fromNumber + k;
			String fileName = "^" + fromFileName + num.toString() + "_z";
			specificFileNames.add(fileName);
		}

		Double valueMaxX = 0.0;

		ArrayList<String> filePaths = new ArrayList<String>();

		for (String file: specificFileNames) {
			ArrayList<String> allFilePaths = getFilteredFileNames(directoryName, file);

			Set<String> allFilePathsSorted = new TreeSet<String>();
			allFilePathsSorted.addAll(allFilePaths);

			for (String filePath: allFilePathsSorted) {
				String trimmed = filePath.substring(0, filePath.length()-7);
				String number = trimmed.substring(trimmed.length()-12);

				Long fileNumber = Long.parseLong(number);

				// The Long unboxes against a primitive long, so this is a numeric comparison, not
				// a reference comparison.
				if (fileNumber == selectedTime.longValue()) {
					filePaths.add(filePath);
				}
			}
		}

		if (filePaths.size() == 0) {
			return valueMaxX;
		}

		// Find out the skip
		String path = filePaths.get(0);
		ArrayList<String> lines = unzipLines(path);

		int numberLinesPerFile = lines.size();

		// Estimate skip
		double skip = numberLinesPerFile/4000.0;
		if (skip == 0.0) {
			skip = 1.0;
		}

		// The estimate is replaced by 1.0; readFileOneValueUnique reads every line in any case.
		skip = 1.0;

		boolean first = true;

		ArrayList<String> linesAsStrings = new ArrayList<String>();

		// Iterate through all files from filePaths and read data
		for (String filePath: filePaths) {

			ArrayList<PairDots> dataSingle = new ArrayList<PairDots>();

			linesAsStrings = unzipLines(filePath);

			// This is the count after unzipLines has dropped empty lines and any "stmp" header.
			Double value = (double)linesAsStrings.size();

			readFileOneValueUnique(linesAsStrings, dataSingle, skip);
			data.add(dataSingle);

			if (first) {
				first = false;
				valueMaxX = value; 
			}
		}
		
		return valueMaxX;
	}

	/**
	 * Like readFiles2single, but it selects files whose number lies in [minSelectedTime,
	 * selectedTime] inclusive, and parses them with readFileThreeValues. With numbers 100, 109 and
	 * 110 and the range 100..110, only 100 and 110 are read.
	 */
	public Double readFilesThree(String directoryName, String filter, Long minSelectedTime, Long selectedTime, ArrayList<PairDots> data, Amplitude amplitude, boolean startFromBegining) throws IOException {

		Double firstValueBigDivX = 0.0;

		ArrayList<String> allFilePaths = getFilteredFileNames(directoryName, filter);

		Set<String> allFilePathsSorted = new TreeSet<String>();
		allFilePathsSorted.addAll(allFilePaths);

		// Find paths of files from interesting time interval
		ArrayList<String> filePaths = new ArrayList<String>();
		for (String filePath: allFilePathsSorted) {
			String trimmed = filePath.substring(0, filePath.length()-7);
			String number = trimmed.substring(trimmed.length()-12);
			// Numbers ending in the digit 9 are excluded before parsing, whatever the range.
			if (number.charAt(number.length()-1) == '9') {
				continue;
			}

			Long fileNumber = Long.parseLong(number);

			if (fileNumber >= minSelectedTime && fileNumber <= selectedTime) {
				filePaths.add(filePath);
			}
		}

		if (filePaths.size() == 0) {
			return firstValueBigDivX;
		}

		String path = filePaths.get(0);
		ArrayList<String> lines = unzipLines(path);

		int numberLinesPerFile = lines.size();

		int skip = 1;

		boolean first = true;

		ArrayList<PairDots> tempArray = new ArrayList<PairDots>();
		
		ArrayList<String> linesAsStrings = new ArrayList<String>();

		// Iterate through all files from filePaths and read data
		for (String filePath: filePaths) {

			linesAsStrings = unzipLines(filePath);

			Double value = null;
			tempArray.clear();
			// The first file may seed from its own data; later files extend the existing
			// amplitude.
			value = readFileThreeValues(linesAsStrings, tempArray, amplitude, first ? startFromBegining : false, skip);
			data.addAll(tempArray);

			if (first) {
				first = false;
				firstValueBigDivX = value; 
			}
		}

		return firstValueBigDivX;
	}

	/**
	 * The Raw counterpart of readFilesThree. It also requires the ".dat.gz" suffix, and it scales
	 * x by 0.001 through readFileThreeValuesRaw.
	 */
	public Double readFilesThreeRaw(String directoryName, String filter, Long minSelectedTime, Long selectedTime, ArrayList<RawDots> data, Amplitude amplitude, boolean startFromBegining) throws IOException {

		Double firstValueBigDivX = 0.0;

		ArrayList<String> allFilePaths = getFilteredFileNames(directoryName, filter);

		Set<String> allFilePathsSorted = new TreeSet<String>();
		allFilePathsSorted.addAll(allFilePaths);

		// Find paths of files from interesting time interval
		ArrayList<String> filePaths = new ArrayList<String>();
		for (String filePath: allFilePathsSorted) {

			// Checking the suffix first keeps files such as ".zip" or ".txt" copies out, so their
			// last seven characters are never mistaken for the suffix that the number extraction
			// strips.
			String nameEnd = filePath.substring(filePath.length()-7);
			if (!nameEnd.equals(".dat.gz")) {
				continue;
			}

			String trimmed = filePath.substring(0, filePath.length()-7);
			String number = trimmed.substring(trimmed.length()-12);
			if (number.charAt(number.length()-1) == '9') {
				continue;
			}

			Long fileNumber = Long.parseLong(number);

			if (fileNumber >= minSelectedTime && fileNumber <= selectedTime) {
				filePaths.add(filePath);
			}
		}

		if (filePaths.size() == 0) {
			return firstValueBigDivX;
		}

		String path = filePaths.get(0);
		ArrayList<String> lines = unzipLines(path);

		int numberLinesPerFile = lines.size();

		int skip = 1;

		boolean first = true;

		ArrayList<RawDots> tempArray = new ArrayList<RawDots>();
		
		ArrayList<String> linesAsStrings = new ArrayList<String>();

		// Iterate through all files from filePaths and read data
		for (String filePath: filePaths) {

			linesAsStrings = unzipLines(filePath);

			Double value = null;
			tempArray.clear();
			value = readFileThreeValuesRaw(linesAsStrings, tempArray, amplitude, first ? startFromBegining : false, skip, 0.001);
			data.addAll(tempArray);

			if (first) {
				first = false;
				firstValueBigDivX = value; 
			}
		}

		return firstValueBigDivX;
	}
	
	/**
	 * Copies files whose bare names match regexFilter from inputDir to outputDir, overwriting
	 * existing outputs. The progress bar gets four steps per file, and one more step is taken for
	 * each chunk written.
	 */
	public void copyFiles(String inputDir, String outputDir, String regexFilter) throws IOException {
		
		ArrayList<String> fileNames = this.getFilteredFileNames(inputDir, regexFilter, false);

		int progressBarMaxValue = fileNames.size()*4;
		int progressBarValue = 0;
		this.frame.progressBar_resultProcess.setMaximum(progressBarMaxValue);
		this.frame.progressBar_resultProcess.setValue(progressBarValue++);

		for (String fileName:fileNames) {

			String filePathNameIn = inputDir + "/" + fileName;
			String filePathNameOut = outputDir + "/" + fileName;

	        File fileIn = new File(filePathNameIn);
	        File fileOut = new File(filePathNameOut);
	        
	        InputStream is = new FileInputStream(fileIn);
	        OutputStream os = new FileOutputStream(fileOut);
	        
	        // A buffer of a quarter of the file makes a full copy take about four reads, matching
	        // the four progress steps per file. A 1000-byte file uses a 250-byte buffer.
	        long length = fileIn.length() / 4;  // 25% of the whole file
	        byte[] bytes = new byte[(int)length];

	        int numRead = 0;
	        for(;;) {

	        	numRead = is.read(bytes);

	            if (numRead == -1 || numRead == 0) break;

	            os.write(bytes, 0, numRead);
	            
	    		this.frame.progressBar_resultProcess.setValue(progressBarValue++);
	        }

	        is.close();
	        os.close();
		}
	}
	
	/**
	 * For each matching file, replaces the third underscore-separated part of the name with "z"
	 * plus nameFix, keeping the directory. For example, "time_Ex_z1_000000049000.dat.gz" with fix
	 * "000000049221" becomes "time_Ex_z000000049221_000000049000.dat.gz". A name with fewer than
	 * three parts throws ArrayIndexOutOfBoundsException.
	 */
	public void renameFiles(String dirPath, String regexNameFilter, String nameFix) throws IOException {
		
		ArrayList<String> fileNames = this.getFilteredFileNames(dirPath, regexNameFilter, true);

		for (String path: fileNames) {
			
			// The path is split and rejoined on "/", so this expects forward-slash separators.
			String[] tokens1 = path.split("/");
			
			String fileName = tokens1[tokens1.length-1];
			
			String[] nameParts = fileName.split("_");
			
			nameParts[2] = "z" + nameFix;
			
			fileName = "";
			for (String s:nameParts) {
				fileName += s;
				if (!s.equals(nameParts[nameParts.length-1])) {
					fileName += "_";
				}
			}
			
			tokens1[tokens1.length-1] = fileName;
			
			String filePath = "";
			for (String s:tokens1) {
				filePath += s;
				if (!s.equals(tokens1[tokens1.length-1])) {
					filePath += "/";
				}
			}

			File oldName = new File(path);
			File newName = new File(filePath);
			oldName.renameTo(newName);
		}
	}
	
	/**
	 * Deletes every regular file directly in dirPath; subdirectories and their contents stay.
	 */
	public void removeAllFiles(String dirPath) throws IOException {
		
		ArrayList<String> fileNames = this.getFilteredFileNames(dirPath, ".*", true);

		for (String fileName: fileNames) {
			
			File file = new File(fileName);
			
			file.delete();
		}
	}
	
	/**
	 * Overwrites fileName as plain text, one row per line, using the platform line separator. An
	 * IOException is printed and not rethrown, so the caller gets no signal.
	 */
	public void writeToFile(ArrayList<String> rows, String fileName) {

        PrintWriter outputStream = null;

        try {
            outputStream = new PrintWriter(new FileWriter(fileName));
            
            for (String line:rows) {
            	outputStream.println(line);
            }
        } 
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
	}
	
	/**
	 * Writes 10,000,000 rows of "  k   value", where value rises as k/1000000 up to 4.999999 at k
	 * 4,999,999, then falls as (10000000-k)/1000000 from 5.0 down to 0.000001. The leading spaces
	 * give the layout that readFileTwoValues accepts. All rows are built in memory before writing.
	 */
	public void generateTestData(String fileName) {

		int max = -1;
		ArrayList<String> rows = new ArrayList<String>();

		int maxNums = 10000000;
		int half = maxNums/2;
		for (int k=0; k<maxNums; k++) {
			
			Double value = null;
			if (k<half) {
				value = k/1000000.0;
			}
			else {
				value = (maxNums - k)/1000000.0;
			}
			
			String line = "  " + k +  "   " + value.toString();
			rows.add(line);
		}

		writeToFile(rows, fileName);
	}
	
	/**
	 * Produces exactly the same rows as generateTestData.
	 */
	public void generateLineTestData(String fileName) {

		int max = -1;
		ArrayList<String> rows = new ArrayList<String>();

		int maxNums = 10000000;
		int half = maxNums/2;
		for (int k=0; k<maxNums; k++) {
			
			Double value = null;
			if (k<half) {
				value = k/1000000.0;
			}
			else {
				value = (maxNums - k)/1000000.0;
			}
			
			String line = "  " + k +  "   " + value.toString();
			rows.add(line);
		}

		writeToFile(rows, fileName);
	}
	
	/**
	 * Samples a sine decaying by exp(-exp) 10,000,000 times; type 1 multiplies in a slow sine, and
	 * any other type uses the plain decaying sine. Each row summarises a block as middle x, min,
	 * max and summed differences, ending in "\n" for zipLines.
	 */
	public ArrayList<String> generateSinTestData(int type) {

		ArrayList<String> rows = new ArrayList<String>();

		int discard = 5000;
		int halfDiscard = discard/2;

		int maxNums = 10000000;
		// step is 3*5000*pi/10000000, so a block of 5000 samples spans 7.5*pi, about 3.75 periods.
		// The decay exponent reaches 5 by the last sample.
		Double step = 3*discard*Math.PI/maxNums;

		Double stepExp = 5.0/maxNums;
		Double stepModulationExp = 3.14/maxNums;

		Double value = 0.0;

		Double minSin = 0.0;
		Double maxSin = 0.0;
		Double delta = 0.0;
		Double previous = 0.0;
		Double xMiddle = 0.0;

		Double exp = 0.0;

		for (int k=0, count=0; k<maxNums; k++, count++) {
			
			value = Math.sin(k*step)*Math.exp(-exp);

			if (type == 0) {
				value = Math.sin(k*step)*Math.exp(-exp);
			}
			else if (type == 1) {
				value = Math.sin(k*step)*Math.exp(-exp)*Math.sin(k*stepModulationExp);
			}

			exp += stepExp;

			// count resets to 0 here and the loop increment makes the next sample count 1, so each
			// row covers 5000 samples. Rows fall at k = 5000, 10000 and so on up to 9,995,000,
			// giving 1999 rows.
			if (count == discard) {
				if (value < minSin) {
					minSin = value;
				}
				if (value > maxSin) {
					maxSin = value;
				}

				// Summed differences telescope, so delta is the last sample minus the block's
				// count-1 sample. The step from the previous block into count 1 is excluded
				// because delta is reset there.
				delta += value - previous;

				String line = "  " + xMiddle +  "   " + minSin + "  " + maxSin + "  " + delta + "\n";
				rows.add(line);

				// Prepare for the next discard
				count = 0;

				delta = 0.0;

				minSin = 0.0;
				maxSin = 0.0;
			}
			else if (count == 1) {
				minSin = value;
				maxSin = value;
				delta = 0.0;
			}
			else {
				if (value < minSin) {
					minSin = value;
				}
				if (value > maxSin) {
					maxSin = value;
				}
				delta += value - previous;

				if (count == halfDiscard) {
					xMiddle = k*step;
				}
			}

			previous = value;
		}

		return rows;
	}
	
	/**
	 * Builds the same block summary as generateSinTestData, but with blocks of 20000 samples. That
	 * gives 499 rows, each spanning 120*pi, or 60 periods. Here a type other than 0 or 1 leaves
	 * every value at 0.0.
	 */
	public ArrayList<String> generateLineTestData(int type) {

		ArrayList<String> rows = new ArrayList<String>();

		int discard = 20000;
		int halfDiscard = discard/2;

		int maxNums = 10000000;
		Double step = 3*discard*Math.PI/maxNums;

		Double stepExp = 5.0/maxNums;
		Double stepModulationExp = 3.14/maxNums;

		Double value = 0.0;

		Double minSin = 0.0;
		Double maxSin = 0.0;
		Double delta = 0.0;
		Double previous = 0.0;
		Double xMiddle = 0.0;

		Double exp = 0.0;

		for (int k=0, count=0; k<maxNums; k++, count++) {

			if (type == 0) {
				value = Math.sin(k*step)*Math.exp(-exp);
			}
			else if (type == 1) {
				value = Math.sin(k*step)*Math.exp(-exp)*Math.sin(k*stepModulationExp);
			}

			exp += stepExp;

			if (count == discard) {
				if (value < minSin) {
					minSin = value;
				}
				if (value > maxSin) {
					maxSin = value;
				}
				delta += value - previous;

				String line = "  " + xMiddle +  "   " + minSin + "  " + maxSin + "  " + delta + "\n";
				rows.add(line);

				// Prepare for the next discard
				count = 0;

				delta = 0.0;

				minSin = 0.0;
				maxSin = 0.0;
			}
			else if (count == 1) {
				minSin = value;
				maxSin = value;
				delta = 0.0;
			}
			else {
				if (value < minSin) {
					minSin = value;
				}
				if (value > maxSin) {
					maxSin = value;
				}
				delta += value - previous;
			}

			// count equals halfDiscard only in the else branch, so placing this check outside it
			// gives the same result.
			if (count == halfDiscard) {
				xMiddle = k*step;
			}

			previous = value;
		}

		return rows;
	}
	
	/**
	 * The rows already end in "\n", so the gzip file gets one row per line.
	 */
	public void generateSinTestDataFile(String fileName, int type) throws FileNotFoundException, IOException {
	
		ArrayList<String> lines = this.generateSinTestData(type);
		this.zipLines(fileName, lines);
	}
	
	/**
	 * Rewrites every file matching each name filter in a fixed directory, in place. Each group of
	 * 5000 lines becomes one row: the group's first x, the min and max y, and the sum of y
	 * differences. For ys 2, 5, 1 that gives min 1, max 5 and sum (5-2)+(1-5) = -2. The filters
	 * are unanchored, so they match anywhere in a name.
	 */
	public void modifyOriginalResultsToDiscardTimeFiles() throws FileNotFoundException, IOException {
		
		String[] fileNames = new String[] {"time1_Ex", "time1_Ey", "time2_Ex", "time2_Ey", "time_Ex_z1_", "time_Ey_z1_", "time_Ex_z2_", "time_Ey_z2_",
				"time_rho11_z1_", "time_rho22_z1_", "time_rho33_z1_", "time_rho44_z1_",
				"time_rho11_z2_", "time_rho22_z2_", "time_rho33_z2_", "time_rho44_z2_"};
		
		String directoryName = "/media/user/T3/Gaby/results_modified2";
		
		int step = 5000;
		
		for (String filter: fileNames) {
		
			ArrayList<String> allFilePaths = this.getFilteredFileNames(directoryName, filter);
	
			for (String path:allFilePaths) {
				
				ArrayList<String> newLines = new ArrayList<String>();
				
		        // The whole file is read and closed before zipLines overwrites the same path.
		        ArrayList<String> lines = this.unzipLines(path);
		        
		        int size = lines.size();
		        for (int k = 0; k<size; k+=step) {
		        	
		        	// The last group may be shorter than 5000 lines; a group of one line gives a
		        	// sum of 0.0.
		        	int end = Math.min(k + step, size);
		        	
		        	String line = lines.get(k);
		        	ArrayList<Double> lineValues = splitLine(line);
		        	
		        	Double min = lineValues.get(1);
		        	Double max = min;
		        	Double sum = 0.0;
		        	
		        	Double x = lineValues.get(0);
		        	
		        	Double y_prev = lineValues.get(1);
		        	for (int n = k+1; n<end; n++) {
		        		
		        		line = lines.get(n);
		        		
		        		lineValues = splitLine(line);
		        		
		        		Double y = lineValues.get(1);
		        		
		        		if (y < min) {
		        			min = y;
		        		}
		        		if (y > max) {
		        			max = y;
		        		}

		        		sum += y - y_prev;
		        		
		        		y_prev = y;
		        	}
		        	
		        	String newLine = " " + x + " " + min + " " + max + " " + sum + "\n";
		        	newLines.add(newLine);
		        }
		        
		        this.zipLines(path, newLines);
			}
		}
	}
	
	/**
	 * Creates a zip with one entry, named by the source's bare file name with no directories.
	 */
	public void zipFile(String sourceFile, String outputFileNamePath) throws IOException {
		 
    	FileOutputStream fos = new FileOutputStream(outputFileNamePath);
        
    	ZipOutputStream zipOut = new ZipOutputStream(fos);
        
        File fileToZip = new File(sourceFile);
        
        FileInputStream fis = new FileInputStream(fileToZip);
        
        ZipEntry zipEntry = new ZipEntry(fileToZip.getName());
        zipOut.putNextEntry(zipEntry);
        byte[] bytes = new byte[1024];
        int length;
        // With a non-empty buffer, read returns -1 only at end of file, so the loop stops then.
        while((length = fis.read(bytes)) >= 0) {
            zipOut.write(bytes, 0, length);
        }
        
        zipOut.close();
        fis.close();
        fos.close();
    }
	
    /**
     * Each source becomes an entry under its bare name. Two sources with the same file name make
     * putNextEntry throw ZipException for a duplicate entry.
     */
    public void zipFiles(List<String> srcFiles, String outputFileNamePath) throws IOException {
    	
    	FileOutputStream fos = new FileOutputStream(outputFileNamePath);
        
    	ZipOutputStream zipOut = new ZipOutputStream(fos);
        
    	for (String srcFile:srcFiles) {
    		
	        File fileToZip = new File(srcFile);
	        
	        FileInputStream fis = new FileInputStream(fileToZip);
	        
	        ZipEntry zipEntry = new ZipEntry(fileToZip.getName());
	        zipOut.putNextEntry(zipEntry);
	        byte[] bytes = new byte[1024];
	        int length;
	        while((length = fis.read(bytes)) >= 0) {
	            zipOut.write(bytes, 0, length);
	        }
	        
	        fis.close();
    	}
    	
        zipOut.close();
        fos.close();
    }

	/**
	 * The file list is taken before any zip is written, so the new ".zip" files are not zipped in
	 * this call; a later call would zip them too.
	 */
	public void zipAllFilesInDirectory(String directoryName) throws FileNotFoundException, IOException {

		ArrayList<String> allFilePaths = getFilteredFileNames(directoryName, ".*");

		for (String path: allFilePaths) {
			zipFile(path, path + ".zip");
		}
	}
	
	/**
	 * Writes the source's bytes gzip-compressed to outputFileNamePath, overwriting it.
	 */
	public void gzipFile(String sourceFile, String outputFileNamePath) throws IOException {
    	
    	FileOutputStream fos = new FileOutputStream(outputFileNamePath);
        
    	GZIPOutputStream gzipOut = new GZIPOutputStream(fos);
        
        File fileToZip = new File(sourceFile);
        
        FileInputStream fis = new FileInputStream(fileToZip);
        
        byte[] bytes = new byte[1024];
        int length;
        while((length = fis.read(bytes)) >= 0) {
        	gzipOut.write(bytes, 0, length);
        }
        
        gzipOut.close();
        fis.close();
        fos.close();
    }
	
	/**
	 * Like zipAllFilesInDirectory, the listing comes before writing, so the new ".gz" files are
	 * skipped in this call.
	 */
	public void gzipAllFilesInDirectory(String directoryName) throws FileNotFoundException, IOException {

		ArrayList<String> allFilePaths = getFilteredFileNames(directoryName, ".*");

		for (String path: allFilePaths) {
			gzipFile(path, path + ".gz");
		}
	}
	
	/**
	 * Parses every whitespace-separated token as a Double. A non-numeric token throws
	 * NumberFormatException.
	 */
	private ArrayList<Double> splitLine(String line) {
		
    	String[] xy_values = line.split("\\s+"); 

    	// Skip empty tokens caused by a separator at the beginning of the line
    	ArrayList<Double> xy = new ArrayList<Double>();
    	for (String val:xy_values) {
    		if (!val.isEmpty()) {
    			Double value = Double.parseDouble(val);
    			xy.add(value);
    		}
    	}
    	
    	return xy;
	}

	/**
	 * Renames two groups of files in a fixed directory, giving each a "z" part with a fixed
	 * twelve-digit number. The null frame is safe here because renameFiles never uses it.
	 */
	public static void main(String[] args) throws FileNotFoundException, IOException {
		
		ResultFilesAccessHelper resultFilesAccessHelper = new ResultFilesAccessHelper(null);

		resultFilesAccessHelper.renameFiles("/media/user/T3/Gaby/GabyProjects/test_4levels/DiscardedResults2", "time_.*_z1_.*", "000000049221");
		resultFilesAccessHelper.renameFiles("/media/user/T3/Gaby/GabyProjects/test_4levels/DiscardedResults2", "time_.*_z2_.*", "000000049260");
	}
}
