/*
 * Holds the settings of one geometry layer (a type code, thickness values, boolean flags, optional
 * numbers, comment text, a two-column population profile and a set of marked points) and copies,
 * saves and loads them as a plain-text record with one value per line. Points are kept in a
 * TreeSet ordered by X then Y through the inner class's compareTo, so iteration order and
 * duplicate detection both depend on those two coordinates only. save and read must stay in step:
 * read consumes the lines save writes, in the same order, and returns the leading key line. Points
 * are inner-class instances, so each is tied to the GeometryData that created it.
 */
package ui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/**
 * A new instance starts with type 0, no thickness, all flags false, and an empty profile, point
 * set and comment text; the nullable Double fields use null for an unset value, which save writes
 * as the word "null".
 */
public class GeometryData {

	/**
	 * Passed on unchanged to the copy made by clone.
	 */
	private GabyUIFrame frame = null;
	private Integer type = 0;
	private Double thickness = null;
	private Double calculatedThickness = null;
	private Boolean oxidized = false;
	/**
	 * Each row is expected to hold two values, because save writes and read restores exactly
	 * indices 0 and 1 of every row; the accessors copy row by row so callers never share these
	 * lists.
	 */
	private ArrayList<ArrayList<Double>> initialPopulationProfileCollection = new ArrayList<ArrayList<Double>>();
	private Boolean GRIN = false;
	private Boolean CalculateRefractiveIndex = false;
	private Double valueLeft = null;
	private Double valueRight = null;
	private Double value = null;
	private String comments = "";
	/**
	 * The TreeSet compares with compareTo, so two points with equal X and Y count as one and
	 * adding the second is ignored; every stored point needs non-null X and Y, or the comparison
	 * unboxes null and throws NullPointerException.
	 */
	private Set<SpatialPointsPair> spatialPoints = new TreeSet<SpatialPointsPair>();

	public GeometryData(GabyUIFrame frame) {
		this.frame = frame;
	}

	/**
	 * Builds an independent copy: boxed values are re-created, profile rows are copied value by
	 * value, and points are rebuilt as inner instances of the new object, so their toString reads
	 * the copy's thickness; the comment String is shared, which is harmless because Strings cannot
	 * change.
	 */
	@Override
	public GeometryData clone() {
		GeometryData data = new GeometryData(frame);

		data.type = new Integer(type);

		data.thickness = null;
		if (thickness != null)
			data.thickness = new Double(thickness);

		data.calculatedThickness = null;
		if (calculatedThickness != null)
			data.calculatedThickness = new Double(calculatedThickness);

		data.valueLeft = null;
		if (valueLeft != null)
			data.valueLeft = new Double(valueLeft);
		data.valueRight = null;
		if (valueRight != null)
			data.valueRight = new Double(valueRight);

		data.value = null;
		if (value != null)
			data.value = new Double(value);

		data.oxidized = new Boolean(oxidized);

		data.GRIN = new Boolean(GRIN);
		data.CalculateRefractiveIndex = new Boolean(CalculateRefractiveIndex);

		data.initialPopulationProfileCollection = new ArrayList<ArrayList<Double>>();
		// deep copy of the collection of two-dimensional array list of values
		// representing population profile data
		data.initialPopulationProfileCollection = new ArrayList<ArrayList<Double>>();
		for (ArrayList<Double> row : initialPopulationProfileCollection) {
			ArrayList<Double> newRow = new ArrayList<Double>();
			for (Double value : row)
				newRow.add(new Double(value));
			data.initialPopulationProfileCollection.add(newRow);
		}

		data.comments = comments;

		// The five-argument constructor does not take the pulse number or the flags, so they are
		// copied afterwards; selected is copied here although save does not write it.
		for (SpatialPointsPair spatialPointPair : spatialPoints) {
			SpatialPointsPair copy = data.new SpatialPointsPair(
					spatialPointPair.type, spatialPointPair.spatialPointX,
					spatialPointPair.spatialPointY,
					spatialPointPair.locationFromThickness,
					spatialPointPair.SpatialPointIndex);
			copy.inputPulseNumber = spatialPointPair.inputPulseNumber;
			copy.selected = spatialPointPair.selected;
			copy.first = spatialPointPair.first;
			copy.last = spatialPointPair.last;
			copy.active = spatialPointPair.active;
			data.spatialPoints.add(copy);
		}

		return data;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Double getThickness() {
		return thickness;
	}

	public void setThickness(Double thickness) {
		this.thickness = thickness;
	}

	public Double getCalculatedThickness() {
		return calculatedThickness;
	}

	public void setCalculatedThickness(Double calculatedThickness) {
		this.calculatedThickness = calculatedThickness;
	}

	public Boolean getOxidized() {
		return oxidized;
	}

	public void setOxidized(Boolean oxidized) {
		this.oxidized = oxidized;
	}

	/**
	 * Returns a fresh copy of every row, so edits by the caller do not reach the stored profile.
	 */
	public ArrayList<ArrayList<Double>> getInitialPopulationProfile() {
		ArrayList<ArrayList<Double>> initialPopulation = new ArrayList<ArrayList<Double>>();
		for (ArrayList<Double> row : initialPopulationProfileCollection) {
			ArrayList<Double> newRow = new ArrayList<Double>();
			for (Double value : row)
				newRow.add(new Double(value));
			initialPopulation.add(newRow);
		}
		return initialPopulation;
	}

	/**
	 * Replaces the whole stored profile with a copy; every row value must be non-null, since
	 * re-boxing a null Double unboxes it and throws NullPointerException.
	 */
	public void setInitialPopulationProfile(
			ArrayList<ArrayList<Double>> initialPopulationProfile) {
		this.initialPopulationProfileCollection = new ArrayList<ArrayList<Double>>();
		for (ArrayList<Double> row : initialPopulationProfile) {
			ArrayList<Double> newRow = new ArrayList<Double>();
			for (Double value : row)
				newRow.add(new Double(value));
			this.initialPopulationProfileCollection.add(newRow);
		}
	}

	public Boolean getGRIN() {
		return GRIN;
	}

	public void setGRIN(Boolean gRIN) {
		GRIN = gRIN;
	}

	public Boolean getCalculateRefractiveIndex() {
		return CalculateRefractiveIndex;
	}

	public void setCalculateRefractiveIndex(Boolean calculateRefractiveIndex) {
		CalculateRefractiveIndex = calculateRefractiveIndex;
	}

	public Double getValueLeft() {
		return valueLeft;
	}

	public void setValueLeft(Double valueLeft) {
		this.valueLeft = valueLeft;
	}

	public Double getValueRight() {
		return valueRight;
	}

	public void setValueRight(Double valueRight) {
		this.valueRight = valueRight;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	/**
	 * True when at least one point is stored.
	 */
	public Boolean hasSpatialPoints() {
		if (spatialPoints.size() == 0)
			return false;
		else
			return true;
	}

	/**
	 * Uses the set's X and Y comparison, so any stored point at the same coordinates matches,
	 * whatever its type or flags.
	 */
	public Boolean hasSpatialPoint(SpatialPointsPair spatialPointPair) {
		if (spatialPoints.contains(spatialPointPair))
			return true;
		else
			return false;
	}

	/**
	 * Scans in X-then-Y order, so among several points at that X it returns the one with the
	 * lowest Y, or null when none has that X; comparing the Integer with an int unboxes it, so
	 * values are compared.
	 */
	public SpatialPointsPair findSpatialPointByXLocation(int location) {
		SpatialPointsPair found = null;
		for (SpatialPointsPair spatialPoint : spatialPoints) {
			if (spatialPoint.getSpatialPointX() == location) {
				found = spatialPoint;
				break;
			}
		}
		return found;
	}

	/**
	 * Removes only the lowest-Y point sharing the new point's X and then adds the new one; for
	 * example, with points (5,2) and (5,7) stored, setting (5,9) removes (5,2) and leaves (5,7)
	 * beside (5,9).
	 */
	public void setSpatialPoint(SpatialPointsPair spatialPointPair,
			int skipValuesNumber) {
		// locate it
		SpatialPointsPair found = findSpatialPointByXLocation(spatialPointPair
				.getSpatialPointX());
		if (found != null)
			spatialPoints.remove(found);
		spatialPoints.add(spatialPointPair);
	}

	/**
	 * check if less than skipValues away from already recorded points
	 * */
	public Boolean hasCloseSpatialPoint(SpatialPointsPair spatialPointPair,
			int skipValuesNumber) {
		for (SpatialPointsPair spatialPoint : spatialPoints) {
			// The distance is measured from the given X multiplied by skipValuesNumber, with a
			// strict bound: with skip 4 and given X 3 the centre is 12, so a stored X of 10
			// (distance 2) returns true and 16 (distance 4) does not.
			int quanta = spatialPoint.getSpatialPointX()
					- spatialPointPair.getSpatialPointX() * skipValuesNumber;
			if (quanta < 0)
				quanta = -quanta;
			if (quanta < skipValuesNumber)
				return true;
		}
		return false;
	}

	/**
	 * Uses the same scaled centre as hasCloseSpatialPoint, but the bound is inclusive and Y must
	 * match too; with skip 4, given (3,1), a stored (16,1) lies at distance 4 and is returned; the
	 * first match in X-then-Y order wins, or null.
	 */
	public SpatialPointsPair getClosestSpatialPoint(
			SpatialPointsPair spatialPointPair, int skipValuesNumber) {
		for (SpatialPointsPair spatialPoint : spatialPoints) {
			int quanta = spatialPoint.getSpatialPointX()
					- spatialPointPair.getSpatialPointX() * skipValuesNumber;
			if (quanta < 0)
				quanta = -quanta;
			if (quanta <= skipValuesNumber
					&& (spatialPointPair.getSpatialPointY().intValue() == spatialPoint
							.getSpatialPointY().intValue()))
				return spatialPoint;
		}
		return null;
	}

	/**
	 * Exact match on X, any Y; builds a new list on each call, empty when nothing matches, and a
	 * null x throws when unboxed.
	 */
	public ArrayList<SpatialPointsPair> getSpatialPointsAtX(Integer x) {
		ArrayList<SpatialPointsPair> pairs = new ArrayList<SpatialPointsPair>();

		for (SpatialPointsPair spatialPoint : spatialPoints) {
			if (spatialPoint.getSpatialPointX().intValue() == x.intValue()) {
				pairs.add(spatialPoint);
			}
		}
		return pairs;
	}

	/**
	 * Gathers the points whose X lies in x through x+skippedPoints-1, one exact-X lookup per
	 * offset, so the result is grouped by increasing X; for example, x 10 with skippedPoints 3
	 * covers X 10, 11 and 12, and zero or a negative count gives an empty list.
	 */
	public ArrayList<SpatialPointsPair> getSpatialPointsAtX2(Integer x,
			Integer skippedPoints) {
		ArrayList<SpatialPointsPair> pairs = new ArrayList<SpatialPointsPair>();
		for (int k = 0; k < skippedPoints; k++) {
			ArrayList<SpatialPointsPair> spoints = getSpatialPointsAtX(x + k);
			pairs.addAll(spoints);
		}
		return pairs;
	}

	/**
	 * Returns every point, of any Y, within skipValuesNumber (inclusive) of x times
	 * skipValuesNumber; for example, x 2 with skip 5 gives centre 10 and keeps X from 5 to 15.
	 */
	public ArrayList<SpatialPointsPair> getClosestSpatialPointsAtX(Integer x,
			int skipValuesNumber) {
		ArrayList<SpatialPointsPair> pairs = new ArrayList<SpatialPointsPair>();

		for (SpatialPointsPair spatialPoint : spatialPoints) {
			int quanta = spatialPoint.getSpatialPointX() - x * skipValuesNumber;
			if (quanta < 0)
				quanta = -quanta;
			if (quanta <= skipValuesNumber) {
				pairs.add(spatialPoint);
			}
		}
		return pairs;
	}

	/**
	 * Returns the first type-2 point in X-then-Y order whose pulse number equals the argument, or
	 * null.
	 */
	public SpatialPointsPair getSpecialPointOfTypeInputPulse(int inputPulseNumber) {
		for (SpatialPointsPair spatialPoint : spatialPoints) {
			if (spatialPoint.getType() == 2
					&& spatialPoint.inputPulseNumber.intValue() == inputPulseNumber) {
				return spatialPoint;
			}
		}
		return null;
	}

	/**
	 * Collects the type-1 points in X-then-Y order into a new list.
	 */
	public ArrayList<SpatialPointsPair> getSpecialPointsOfTypeGeometryStructure() {
		ArrayList<SpatialPointsPair> spacialPoints = new ArrayList<SpatialPointsPair>();
		for (SpatialPointsPair spatialPoint : spatialPoints) {
			if (spatialPoint.getType() == 1)
				spacialPoints.add(spatialPoint);
		}
		return spacialPoints;
	}

	/**
	 * Writes, one per line: key, type, thickness, oxidized, the profile row count and two values
	 * per row, GRIN, CalculateRefractiveIndex, valueLeft, valueRight, value, the point count and
	 * nine lines per point, then the comment line count and the comment text.
	 */
	public void save(PrintWriter outputStream, String key) {
		outputStream.println(key);
		outputStream.println(this.type.toString());
		if (thickness == null)
			outputStream.println("null");
		else
			outputStream.println(thickness.toString());
		outputStream.println(oxidized.toString());

		Integer numberOfInitialPopulation = initialPopulationProfileCollection
				.size();
		outputStream.println(numberOfInitialPopulation.toString());
		for (int k = 0; k < numberOfInitialPopulation; k++) {
			ArrayList<Double> row = initialPopulationProfileCollection.get(k);
			// Only the first two entries of each row are written; a row holding fewer than two
			// throws IndexOutOfBoundsException.
			outputStream.println(row.get(0).toString());
			outputStream.println(row.get(1).toString());
		}

		outputStream.println(GRIN.toString());
		outputStream.println(CalculateRefractiveIndex.toString());
		if (valueLeft == null)
			outputStream.println("null");
		else
			outputStream.println(valueLeft.toString());
		if (valueRight == null)
			outputStream.println("null");
		else
			outputStream.println(valueRight.toString());
		if (value == null)
			outputStream.println("null");
		else
			outputStream.println(value.toString());

		Integer size = spatialPoints.size();
		outputStream.println(size.toString());
		for (SpatialPointsPair spatialPoint : spatialPoints) {
			Integer type = spatialPoint.getType();
			outputStream.println(type.toString());
			outputStream.println(spatialPoint.getSpatialPointX().toString());
			outputStream.println(spatialPoint.getSpatialPointY().toString());
			outputStream.println(spatialPoint.getSpatialPointIndex().toString());
			// -1 stands for a missing location, and read maps -1 back to null, so a stored
			// location of -1 is also restored as null.
			if (spatialPoint.getLocationFromThickness() == null)
				outputStream.println("-1");
			else
				outputStream.println(spatialPoint.getLocationFromThickness()
						.toString());
			// println of a boolean writes true or false, which read turns back with
			// Boolean.parseBoolean.
			outputStream.println(spatialPoint.getFirst());
			outputStream.println(spatialPoint.getLast());
			// Every stored point must have a non-null pulse number here; new points start at -1.
			outputStream.println(spatialPoint.getInputPulseNumber().toString());
			outputStream.println(spatialPoint.getActive());
		}

		if (comments != null) {
			if (comments.isEmpty() == true)
				outputStream.println("0");
			else {
				// The count covers CRLF, CR and LF breaks, and the -1 limit keeps trailing empty
				// pieces: "a\n" counts as 2 lines, and println adds one more break, so read gets
				// "a" and "" back and rejoins them as "a\n".
				String[] lines = comments.split("\r\n|\r|\n", -1);
				Integer lenght = lines.length;
				outputStream.println(lenght.toString());
				outputStream.println(comments);
			}
		} else
			outputStream.println("0");
	}

	/**
	 * Clears the profile first, then sets each field only when its line exists, so a short input
	 * leaves the remaining fields at their current values; an empty key line returns at once, a
	 * missing key line returns null, and a malformed number throws NumberFormatException.
	 */
	public String read(BufferedReader inputStream) throws IOException {
		this.initialPopulationProfileCollection = new ArrayList<ArrayList<Double>>();

		String key = null;

		String line = inputStream.readLine();
		if (line != null) {
			key = line;

			if (line.isEmpty()) {
				return key;
			}

			line = inputStream.readLine();
			if (line != null)
				this.type = Integer.parseInt(line);

			line = inputStream.readLine();
			if (line != null) {
				if (line.equals("null") == false) {
					this.thickness = Double.parseDouble(line);
				} else {
					this.thickness = null;
				}
			}

			line = inputStream.readLine();
			if (line != null) {
				this.oxidized = Boolean.parseBoolean(line);
			}

			line = inputStream.readLine();
			if (line != null) {
				Integer numberOfInitialPopulation = Integer.parseInt(line);

				for (int k = 0; k < numberOfInitialPopulation; k++) {
					// A row is added even when its lines run out, in which case it holds fewer
					// than two values.
					ArrayList<Double> row = new ArrayList<Double>();

					line = inputStream.readLine();
					if (line != null) {
						row.add(Double.parseDouble(line));

						line = inputStream.readLine();
						if (line != null)
							row.add(Double.parseDouble(line));
					}
					initialPopulationProfileCollection.add(row);
				}
			}

			line = inputStream.readLine();
			if (line != null)
				this.GRIN = Boolean.parseBoolean(line);

			line = inputStream.readLine();
			if (line != null)
				this.CalculateRefractiveIndex = Boolean.parseBoolean(line);

			line = inputStream.readLine();
			if (line != null) {
				if (line.equals("null") == false) {
					this.valueLeft = Double.parseDouble(line);
				} else {
					this.valueLeft = null;
				}
			}

			line = inputStream.readLine();
			if (line != null) {
				if (line.equals("null") == false) {
					this.valueRight = Double.parseDouble(line);
				} else {
					this.valueRight = null;
				}
			}

			line = inputStream.readLine();
			if (line != null) {
				if (line.equals("null") == false) {
					this.value = Double.parseDouble(line);
				} else {
					this.value = null;
				}
			}

			line = inputStream.readLine();
			if (line != null) {
				Integer size = Integer.parseInt(line);
				if (size > 0) {
					for (int k = 0; k < size; k++) {
						// Each pair is filled through its setters and added only after all nine of
						// its lines are read, so a truncated point record adds nothing.
						SpatialPointsPair pair = new SpatialPointsPair();
						line = inputStream.readLine();
						if (line != null) {
							Integer type = Integer.parseInt(line);
							pair.setType(type);

							line = inputStream.readLine();
							if (line != null) {
								Integer valueX = Integer.parseInt(line);
								pair.setSpatialPointX(valueX);

								line = inputStream.readLine();
								if (line != null) {
									Integer valueY = Integer.parseInt(line);
									pair.setSpatialPointY(valueY);

									line = inputStream.readLine();
									if (line != null) {
										Integer index = Integer.parseInt(line);
										pair.setSpatialPointIndex(index);

										line = inputStream.readLine();
										if (line != null) {
											Integer thickness = Integer.parseInt(line);
											// Undoes save's -1 marker for a missing location.
											if (thickness == -1)
												pair.setLocationFromThickness(null);
											else
												pair.setLocationFromThickness(thickness);

											line = inputStream.readLine();
											if (line != null) {
												Boolean b = Boolean.parseBoolean(line);
												pair.setFirst(b);
												line = inputStream.readLine();
												if (line != null) {
													b = Boolean.parseBoolean(line);
													pair.setLast(b);
													
													line = inputStream.readLine();
													if (line != null) {
														Integer ipnumber = Integer.parseInt(line);
														pair.setInputPulseNumber(ipnumber);
														
														line = inputStream.readLine();
														if (line != null) {
															b = Boolean.parseBoolean(line);
															pair.setActive(b);
															// Points are added into the current set; one equal
															// in X and Y to a point already present is not
															// added.
															spatialPoints.add(pair);
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}

			line = inputStream.readLine();
			if (line != null) {
				// A count of 0 leaves the comments as they were; otherwise the lines are rejoined
				// with "\n", so any CR or CRLF breaks in the saved text come back as LF.
				Integer lenght = Integer.parseInt(line);

				if (lenght != 0) {
					StringBuffer str = new StringBuffer();
					for (int k = 0; k < lenght; k++) {
						line = inputStream.readLine();
						if (line != null) {
							// The separator goes between lines only, never before the first.
							if (k > 0)
								str.append("\n");
							str.append(line);
						}
					}
					comments = str.toString();
				}
			}
		}

		return key;
	}

	/**
	 * Builds a one-line text form with " // " between the scalar fields, the profile in
	 * ArrayList's bracket form, and at the end the comment line count followed directly by the
	 * text; comments must be non-null here.
	 */
	public String dump() {
		StringBuffer buffer = new StringBuffer();

		buffer.append(type.toString() + " // ");

		if (thickness == null)
			buffer.append("null // ");
		else
			buffer.append(thickness.toString() + " // ");
		buffer.append(oxidized.toString() + " // ");

		buffer.append(initialPopulationProfileCollection.toString() + " // ");

		buffer.append(GRIN.toString() + " // ");
		buffer.append(CalculateRefractiveIndex.toString() + " // ");
		if (valueLeft == null)
			buffer.append("null // ");
		else
			buffer.append(valueLeft.toString() + " // ");
		if (valueRight == null)
			buffer.append("null // ");
		else
			buffer.append(valueRight.toString() + " // ");
		if (value == null)
			buffer.append("null // ");
		else
			buffer.append(value.toString() + " // ");
		for (SpatialPointsPair spatialPointsPair : spatialPoints) {
			spatialPointsPair.toString();
		}
		if (comments.isEmpty() == true)
			buffer.append("0");
		else {
			String[] lines = comments.split("\r\n|\r|\n", -1);
			Integer lenght = lines.length;
			buffer.append(lenght.toString());

			buffer.append(comments);
		}

		return buffer.toString();
	}

	/**
	 * Points flagged first or last are left in place; those need removeFirstOrLastSpatialPoint,
	 * and removal matches by X and Y.
	 */
	public void removeSpatialPoint(SpatialPointsPair spatialPoint) {
		if (spatialPoint.getFirst() == false
				&& spatialPoint.getLast() == false)
			spatialPoints.remove(spatialPoint);
	}
	
	/**
	 * Removes the matching point regardless of its first or last flag.
	 */
	public void removeFirstOrLastSpatialPoint(SpatialPointsPair spatialPoint) {
		spatialPoints.remove(spatialPoint);
	}

	
	/**
	 * Returns the first point, in X-then-Y order, flagged first, or null when none is.
	 */
	public SpatialPointsPair getFirstSpecialPoint() {
		for (SpatialPointsPair spatialPointsPair : spatialPoints) {
			if (spatialPointsPair.getFirst() == true)
				return spatialPointsPair;
		}
		return null;
	}
	
	/**
	 * Same test as getFirstSpecialPoint, reported as a boolean.
	 */
	public boolean hasFirstSpecialPoint() {
		for (SpatialPointsPair spatialPointsPair : spatialPoints) {
			if (spatialPointsPair.getFirst() == true)
				return true;
		}
		return false;
	}
	
	/**
	 * Returns the first point, in X-then-Y order, flagged last, or null when none is.
	 */
	public SpatialPointsPair getLastSpecialPoint() {
		for (SpatialPointsPair spatialPointsPair : spatialPoints) {
			if (spatialPointsPair.getLast() == true)
				return spatialPointsPair;
		}
		return null;
	}
	
	/**
	 * Same test as getLastSpecialPoint, reported as a boolean.
	 */
	public boolean hasLastSpecialPoint() {
		for (SpatialPointsPair spatialPointsPair : spatialPoints) {
			if (spatialPointsPair.getLast() == true)
				return true;
		}
		return false;
	}
	

	/**
	 * Removes at most one point: the first type-2 point with this pulse number, and only when it
	 * is not flagged first or last.
	 */
	public void removeSpecialInitialPulsePoints(int initialPointNumber) {
		for (SpatialPointsPair spatialPointsPair : spatialPoints) {
			if (spatialPointsPair.getType() == 2 && 
				spatialPointsPair.getInputPulseNumber() == initialPointNumber) {
				removeSpatialPoint(spatialPointsPair);
				// Stops iterating right after the removal; advancing the TreeSet iterator after
				// changing the set would throw ConcurrentModificationException.
				break;
			}
		}
	}
	
	/**
	 * One marked point, with X and Y coordinates, a type code (the outer queries pick out types 1
	 * and 2), an index, a location, a pulse number and flags; ordering and equality look only at X
	 * and Y.
	 */
	public class SpatialPointsPair implements Comparable<SpatialPointsPair> {

		private int type = 0;
		private Integer spatialPointX = null;
		private Integer spatialPointY = null;
		private Integer SpatialPointIndex = null;
		private Integer locationFromThickness = null;
		/**
		 * -1 is the starting pulse number; save writes it and read restores it.
		 */
		private Integer inputPulseNumber = -1;
		private Boolean selected = false;

		private boolean first = false;
		private boolean last = false;

		private boolean active = false;

		/**
		 * Leaves X and Y null; read sets them before the pair is added to the set.
		 */
		public SpatialPointsPair() {
			this.type = 0;
		}

		/**
		 * The thickness argument is stored as the location; the pulse number and the flags keep
		 * their defaults.
		 */
		public SpatialPointsPair(int type, Integer spatialPointX,
				Integer spatialPointY, Integer thickness,
				Integer SpatialPointIndex) {
			this.type = type;
			this.spatialPointX = spatialPointX;
			this.spatialPointY = spatialPointY;
			this.SpatialPointIndex = SpatialPointIndex;
			this.locationFromThickness = thickness;
		}

		public boolean isActive() {
			return active;
		}

		public boolean getActive() {
			return active;
		}

		public void setActive(boolean active) {
			this.active = active;
		}

		public Integer getLocationFromThickness() {
			return locationFromThickness;
		}

		public void setLocationFromThickness(Integer locationFromThickness) {
			this.locationFromThickness = locationFromThickness;
		}

		public Integer getSpatialPointX() {
			return spatialPointX;
		}

		public void setSpatialPointX(Integer spatialPointX) {
			this.spatialPointX = spatialPointX;
		}

		public Integer getSpatialPointY() {
			return spatialPointY;
		}

		public void setSpatialPointY(Integer spatialPointY) {
			this.spatialPointY = spatialPointY;
		}

		public Integer getSpatialPointIndex() {
			return SpatialPointIndex;
		}

		public void setSpatialPointIndex(Integer spatialPointIndex) {
			SpatialPointIndex = spatialPointIndex;
		}

		public Boolean getSelected() {
			return selected;
		}

		public void setSelected(Boolean selected) {
			this.selected = selected;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public Integer getInputPulseNumber() {
			return inputPulseNumber;
		}

		public void setInputPulseNumber(Integer inputPulseNumber) {
			this.inputPulseNumber = inputPulseNumber;
		}

		@Override
		public boolean equals(Object o) {
			// Casting is OK because instanceOf returns false for null value.
			if (!(o instanceof SpatialPointsPair)) {
				return false;
			}
			SpatialPointsPair p = (SpatialPointsPair) o;
			// Compares X and Y values only, matching compareTo returning 0; null coordinates throw
			// when unboxed.
			if ((Objects.equals(p.spatialPointX.intValue(), spatialPointX.intValue()) == true)
					&& Objects.equals(p.spatialPointY.intValue(), spatialPointY.intValue()) == true)
				return true;
			else
				return false;
		}

		@Override
		public int hashCode() {
			return (this.spatialPointX == null ? 0
					: this.spatialPointX.hashCode())
					^ (this.spatialPointX == null ? 0
							: this.spatialPointX.hashCode());
		}

		/**
		 * Includes the enclosing layer's thickness, written as "null" by String.valueOf when it is
		 * unset.
		 */
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("x = ").append(spatialPointX.toString())
					.append("    y = ").append(spatialPointY.toString())
					.append("    index = ").append(SpatialPointIndex.toString())
					.append("    thickness to this sublayer = ")
					.append(String.valueOf(GeometryData.this.thickness));

			return builder.toString();
		}

		@Override
		public int compareTo(SpatialPointsPair o) {
			SpatialPointsPair p = (SpatialPointsPair) o;
			// Orders by X, then by Y: (3,2) comes before (3,9), and both come before (4,0).
			if (spatialPointX.intValue() == p.spatialPointX.intValue())
				return compare(spatialPointY, p.spatialPointY);
			else if (spatialPointX > p.spatialPointX)
				return 1;
			else
				return -1;
		}

		/**
		 * Compares through intValue on equality because == on two Integer objects compares
		 * references, which differ for equal values outside the small cached range.
		 */
		private int compare(Integer o1, Integer o2) {
			if (o1.intValue() == o2.intValue())
				return 0;
			else if (o1 > o2)
				return 1;
			else
				return -1;
		}

		/**
		 * Points flagged first or last are skipped by removeSpatialPoint.
		 */
		public void setFirst(boolean first) {
			this.first = first;

		}

		public boolean getFirst() {
			return first;
		}

		/**
		 * Together with the first flag, marks a point that removeSpatialPoint leaves in place.
		 */
		public void setLast(boolean last) {
			this.last = last;
		}

		public boolean getLast() {
			return last;
		}

	}
}
