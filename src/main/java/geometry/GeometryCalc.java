/*
 * Builds the refractive-index profile of a layered structure from the geometry map, keyed
 * "layer:sublayer". calcGeometry first removes existing first/last special points and finds the
 * span of type-1 entries. For each entry it then works out a thickness (given, quarter-wave, or
 * shrunk when oxidized) and an index (given directly or computed from Al composition by
 * brechungsindex). It writes one tab-separated row per entry and adds one graph point per
 * discretization step. setFirstAndLastSpatialPointsForActiveLayers and
 * calcThicknessFromLayerSublayer re-walk the same keys with the same running step counter, so
 * their indices match the graph only when the keys iterate in the same order and calcGeometry has
 * already stored the calculated thicknesses.
 */
package geometry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ui.GabyUIFrame;
import ui.GeometryCommonParameters;
import ui.GeometryData;

/**
 * Class for calculation of the structure geometry data.
 * The result is the object of type GeometryGraphData that contains the data obtained from GeometryData objects.
 *
 */
public class GeometryCalc {

    /**
     * Preffered number of points in graf.
     */
    private int prefferedSize = 3000;
    
    /**
     * Writes rows only when outputStream is non-null but always fills and returns the graph data;
     * it also mutates the GeometryData entries by storing calculated thicknesses and re-creating
     * special points.
     */
    public GeometryGraphData calcGeometry(GeometryCommonParameters geometryCommonParameters, GabyUIFrame mainFrame,
            PrintWriter outputStream, boolean includeComments) {
        if(includeComments && outputStream != null) {
            outputStream.println("# ########### Structure geometry ############");
        }
        Integer I_left1, I_right1;
        Map<String, GeometryData> geometryMap = mainFrame.geometryHelper.getGeometryMap();
        GeometryGraphData geometryGraphData = new GeometryGraphData();
        Double discretization = geometryCommonParameters.getDiscretization();
        Double wavelength = geometryCommonParameters.getWavelength();
        Double shrinkingPercentage = geometryCommonParameters.getShrinkingPercentage();
        Set<String> keys = geometryMap.keySet();
        ArrayList<String> toBeDeleted = new ArrayList<>();
        // Collects the entries that already carry a first or last special point.
        for(String key : keys) {
            GeometryData data = geometryMap.get(key);
            if(data.hasFirstSpecialPoint() || data.hasLastSpecialPoint()) {
                toBeDeleted.add(key);               
            }
        }
        // Removes those points so the later pass can place them at positions that match the
        // current thicknesses; that pass adds a point only when none exists.
        for(String key : toBeDeleted) {
            GeometryData data = geometryMap.get(key);
            GeometryData.SpatialPointsPair spatialPoint = data.getFirstSpecialPoint();
            if(spatialPoint != null) {
                data.removeFirstOrLastSpatialPoint(spatialPoint);
            }
            spatialPoint = data.getLastSpecialPoint();
            if(spatialPoint != null) {
                data.removeFirstOrLastSpatialPoint(spatialPoint);
            }
        }
        // I_left1 and I_right1 become the 1-based positions, in key order, of the first and last
        // type-1 entries; for types 2,1,2,1 they are 2 and 4, and both stay 0 when no entry has
        // type 1.
        I_left1 = 0;
        I_right1 = 0;
        Integer counter = 0;
        boolean gotAir = false;
        for(String key : keys) {
            GeometryData data = geometryMap.get(key);
            counter++;
            if (data.getType() == 1) {
                if (gotAir == false) {
                    I_left1 = counter;
                    I_right1 = counter;
                    gotAir = true;
                } else {
                    I_right1 = counter;
                }
            }
        }
        if(outputStream != null) {
            outputStream.print(discretization.toString());
            outputStream.print("\t");
            outputStream.print(I_left1.toString());
            outputStream.print("\t");
            outputStream.print(I_right1.toString());
            outputStream.print("\t");
            outputStream.println("* delta Z and Locations of I_left1 and I_right1");
        }
        // s is a 1-based step index running across all entries, not reset per layer; it drives the
        // x coordinate of every graph point.
        Integer s = 1;
        for(String key : keys) {
            // A key without a colon throws ArrayIndexOutOfBoundsException, and non-numeric parts
            // throw NumberFormatException.
            String[] tokens = key.split(":");
            Integer layer = Integer.parseInt(tokens[0]);
            Integer sublayer = Integer.parseInt(tokens[1]);
            boolean lastSublayer = false;
            int numSublayers = mainFrame.geometryHelper.getNumberOfSubLayers(layer);
            if(sublayer == numSublayers) {
                lastSublayer = true;
            }
            GeometryData data = geometryMap.get(key);
            boolean activeLayer = false;
            // Here an entry counts as active only when the first value of its first profile row
            // equals -1.0; an empty profile leaves it inactive.
            ArrayList<ArrayList<Double>> rho30 = data.getInitialPopulationProfile();
            if(!rho30.isEmpty()) {
                ArrayList<Double> row = rho30.get(0);
                Double r30 = row.get(0);
                if(r30 == -1.0) {
                    activeLayer = true;
                } else {
                    activeLayer = false;
                }
            }
            Boolean oxidized = data.getOxidized();
            Double n_refrLeft, n_refrRight, n_refr;
            n_refrLeft = n_refrRight = n_refr = null;
            
            // GRIN entries get an index graded from a left value to a right value, while others
            // get one value; with the calculate flag set the stored values are Al compositions
            // converted by refr at the common wavelength, otherwise they are the index itself.
            Boolean grin = data.getGRIN();
            if(grin) {
                if(data.getCalculateRefractiveIndex()) {
            
                    Double left = data.getValueLeft();
                    n_refrLeft = refr(wavelength, left);
                    
                    Double right = data.getValueRight();
                    n_refrRight = refr(wavelength, right);
                    
                } else {
                    n_refrLeft = data.getValueLeft();
                    n_refrRight = data.getValueRight();
                }
            } else {
                if(data.getCalculateRefractiveIndex()) {
                    Double value = data.getValue();
                    n_refr = refr(wavelength, value);
                    
                } else {
                    n_refr = data.getValue();
                }
            }
            Double thick = data.getThickness();
            // A non-GRIN entry without a thickness gets a quarter-wave thickness, e.g. wavelength
            // 980 and index 3.5 give 70; it is stored so the later passes reuse it.
            if(thick == null && !grin) {
                if(n_refr == 0.0) {
                    int i = 0;
                }
                thick = wavelength / (4*n_refr);                
                data.setCalculatedThickness(thick);
            }
            // Shrinks by a percentage, e.g. 100 with 10 gives 90, and overwrites the stored value
            // so the later passes do not shrink it a second time.
            if(oxidized) {
                thick = thick - thick*shrinkingPercentage/100;
                data.setCalculatedThickness(thick);//store - this is needed for first/last special point.
            }
            // number of discretization steps in the layer
            Double dThickness = (thick*1E-9/discretization);
            // intValue truncates: 50 nm with a discretization of 2E-9 m gives about 25 steps, any
            // fraction of a step is dropped, and a layer thinner than one step yields 0 steps and
            // no graph points.
            Integer thickness = dThickness.intValue();
            if(outputStream != null) {
                outputStream.print(thickness.toString());
                outputStream.print("\t");
            }
            // Row columns after the step count: the squared index and then either the left and
            // right indices (GRIN) or the single index.
            if(n_refr == null) {
                Double rquad = n_refrLeft*n_refrLeft;
                if(outputStream != null) {
                    outputStream.print(rquad.toString());
                    outputStream.print("\t");
                    outputStream.print(n_refrLeft.toString());
                    outputStream.print("\t");
                    outputStream.print(n_refrRight.toString());
                    outputStream.print("\t");
                }
            }else{
                Double rquad = n_refr*n_refr;
                if(outputStream != null) {
                    outputStream.print(rquad.toString());
                    outputStream.print("\t");
                    outputStream.print(n_refr.toString());
                    outputStream.print("\t");
                }
            }
            // Next column is a GRIN flag, 1.0 for graded entries and 0.0 otherwise.
            if(grin) {
                if(outputStream != null){
                    outputStream.print(1.0);
                    outputStream.print("\t");
                }
            } else {
                if(outputStream != null){
                    outputStream.print(0.0);
                    outputStream.print("\t");
                }
            }
            // Each profile row contributes its first two values as a column pair.
            for(ArrayList<Double> row : rho30) {
                if(outputStream != null) {
                    outputStream.print(row.get(0).toString());
                    outputStream.print("\t");
                    outputStream.print(row.get(1).toString());
                    outputStream.print("\t");
                }
            }
            // Only the first line of a multi-line comment is written, prefixed with "#"; in every
            // case the row ends with a newline.
            if(includeComments) {
                String comments = data.getComments();
                if(comments != null) {
                    String[] lines = comments.split("\\r?\\n");
                    if(outputStream != null) {
                        outputStream.println("# " + lines[0]);
                    }
                } else if(outputStream != null) {
                    outputStream.println();
                }
            } else if(outputStream != null) {
                outputStream.println();
            }
            Double N_ref = null;
            // For GRIN entries the index rises linearly per step: left 3.0, right 3.5 and 5 steps
            // give 3.0, 3.1, 3.2, 3.3, 3.4, so the right value itself is never reached.
            for(int k = 0; k < thickness; k++) {
                if(n_refr == null) {
                    N_ref = n_refrLeft + k*(n_refrRight - n_refrLeft)/thickness;
                } else {
                    N_ref = n_refr;
                }                                                
                // With discretization in metres, multiplying by 1E6 gives micrometres, e.g. s 100
                // and 1E-9 give 0.1.
                geometryGraphData.addPair(s*discretization*1E6, N_ref);
                geometryGraphData.addSupportingData(layer, sublayer, k);
                s++;
            }
        }
        // Must follow the loop, because it reads the thicknesses stored above and relies on the
        // special points removed at the start.
        setFirstAndLastSpatialPointsForActiveLayers(mainFrame, geometryCommonParameters, geometryGraphData);
        mainFrame.geometryHelper.showSpecialPointsOfTypeGeometryStructure();
        return geometryGraphData;
    }

    /**
     * Walks the same keys and steps as calcGeometry and places a first special point at the start
     * of sublayer 1 and a last one at the end of the last sublayer of each active layer.
     */
    private void setFirstAndLastSpatialPointsForActiveLayers(GabyUIFrame mainFrame,
            GeometryCommonParameters geometryCommonParameters, GeometryGraphData geometryGraphData) {
        int graphSize = geometryGraphData.getGraphDataSize();
        int skip = graphSize/prefferedSize;
        if(skip == 0) { skip = 1; }
        // The slider value is handed to setSpatialPoint with every new point.
        int skipValuesNumber = mainFrame.sliderGeometryGraph.getValue();
        Map<String, GeometryData> geometryMap = mainFrame.geometryHelper.getGeometryMap();
        Double discretization = geometryCommonParameters.getDiscretization();
        Double wavelength = geometryCommonParameters.getWavelength();
        Double shrinkingPercentage = geometryCommonParameters.getShrinkingPercentage();
        Set<String> keys = geometryMap.keySet();
        Integer s = 1;
        for(String key : keys) {
            String[] tokens = key.split(":");
            Integer layer = Integer.parseInt(tokens[0]);
            Integer sublayer = Integer.parseInt(tokens[1]);
            boolean lastSublayer = false;
            int numSublayers = mainFrame.geometryHelper.getNumberOfSubLayers(layer);
            if(sublayer == numSublayers) {
                lastSublayer = true;
            }
            GeometryData data = geometryMap.get(key);
            boolean activeLayer = false;
            // Here any non-zero first profile value makes an entry active, so the -1.0 marker
            // counts too.
            ArrayList<ArrayList<Double>> rho30 = data.getInitialPopulationProfile();
            if(!rho30.isEmpty()) {
                ArrayList<Double> row = rho30.get(0);
                Double r30 = row.get(0);
                if(r30 != 0.0) {
                    activeLayer = true;
                } else {
                    activeLayer = false;
                }
            }
            Boolean oxidized = data.getOxidized();
            // Given thicknesses are shrunk here when oxidized, but a calculated thickness is used
            // as stored, because calcGeometry has already shrunk it; this keeps the step counts
            // equal to calcGeometry's.
            Double thick = data.getThickness();
            if(thick == null) {
                thick = data.getCalculatedThickness();
            } else if(oxidized) {
                thick = thick - thick*shrinkingPercentage/100;
            }
            Double dThickness = (thick*1E-9/discretization);
            Integer thickness = dThickness.intValue();
            Double N_ref = null;
            for(int k = 0; k < thickness; k++) {
                if(activeLayer) {//only for active layers
                    // The first point sits at step 0 of sublayer 1, at graph index s.
                    if(sublayer == 1 && k == 0 && !data.hasFirstSpecialPoint()) {//first point in active layer
                        GeometryData.SpatialPointsPair spatialPointPair = data.new SpatialPointsPair(
                                1, s-1, 0, s, k);
                        spatialPointPair.setFirst(true);
                        spatialPointPair.setLocationFromThickness(s);
                        spatialPointPair.setActive(true);
                        data.setSpatialPoint(spatialPointPair, skipValuesNumber);
                    }
                    // The last point sits at the final step of the sublayer whose number equals
                    // getNumberOfSubLayers; a sublayer with 0 steps gets no point.
                    if(lastSublayer && k == thickness - 1 && !data.hasLastSpecialPoint()) {//last point in active layer, add it
                        GeometryData.SpatialPointsPair spatialPointPair = data.new SpatialPointsPair(
                                1, s-1, 0, s, k);
                        spatialPointPair.setLast(true);
                        spatialPointPair.setLocationFromThickness(s);
                        spatialPointPair.setActive(true);
                        data.setSpatialPoint(spatialPointPair, skipValuesNumber);
                    }
                }
                // s advances for every step of every entry, active or not, so it stays aligned
                // with the graph indices.
                s++;
            }
        }
    }

    /**
     * Calculates first layer thickness index by layer and sublayer values.
     * Should work for Geometry data not for GeometrGraph !!!
     * 
     * @param mainFrame
     * @param toLayer
     * @param toSublayer
     * @return 
     */
    public Integer calcThicknessFromLayerSublayer(GabyUIFrame mainFrame, Integer toLayer, Integer toSublayer) {
        // Reads the map and parameters from the frame itself and sums the step counts of the
        // entries that precede the requested one in key order.
        Map<String, GeometryData> geometryMap = mainFrame.geometryHelper.getGeometryMap();
        GeometryCommonParameters geometryCommonParameters = mainFrame.geometryHelper.getGeometryCommonParameters();
        Double discretization = geometryCommonParameters.getDiscretization();
        Double wavelength = geometryCommonParameters.getWavelength();
        Double shrinkingPercentage = geometryCommonParameters.getShrinkingPercentage();
        Set<String> keys = geometryMap.keySet();
        Integer s = 1;
        for(String key : keys) {
            String[] tokens = key.split(":");
            Integer layer = Integer.parseInt(tokens[0]);
            Integer sublayer = Integer.parseInt(tokens[1]);
            // Checked before the entry's own steps are added, so the result is its 1-based start
            // index: after entries of 25 and 40 steps it is 66, and the very first entry gives 1.
            if(layer.equals(toLayer) && sublayer.equals(toSublayer)) {
                return s;
            }
            GeometryData data = geometryMap.get(key);
            Boolean oxidized = data.getOxidized();
            Double thick = data.getThickness();
            // Same thickness rule as the special-point pass; a null thickness relies on a
            // calculated thickness that calcGeometry has already stored.
            if(thick == null) {
                thick = data.getCalculatedThickness();
            } else if(oxidized) {
                thick = thick - thick*shrinkingPercentage/100;
            }
            Double dThickness = (thick*1E-9/discretization);
            Integer thickness = dThickness.intValue();
            s += thickness;
        }
        // Null when no key matches the requested layer and sublayer.
        return null;
    }

    /**
     * Checks whether the given layer is an active layer.
     * 
     * @param data
     * @return 
     */
    public boolean isActiveLayer(GeometryData data) {
        // Same rule as the special-point pass: a non-zero first value of the first profile row
        // means active, and an empty profile means inactive.
        ArrayList<ArrayList<Double>> rho30 = data.getInitialPopulationProfile();
        if(!rho30.isEmpty()) {
            ArrayList<Double> row = rho30.get(0);
            Double r30 = row.get(0);
            if(r30 != 0.0) {
                return true;
            } else {
                return false;
            }
        }
        return false;   
    }

    /**
     * Refractive index for the given wavelength and Al composition.
     * 
     * @param lambda
     * @param Al_compos
     * @return 
     */
    public Double refr(Double lambda, Double Al_compos) {
        // Only swaps the argument order for brechungsindex.
        Double n = brechungsindex(Al_compos, lambda);
        return n;
    }    

    /**
     * Computes the refractive index from Al composition and wavelength in nm: a closed formula
     * below a shifted absorption edge e_hilf, and an extrapolation from e_hilf above it.
     */
    public Double brechungsindex(Double Al_compos, Double lambda) {
        Double e_0 = null;       // Permittivity? for GaAs, high freq
        Double e_d = null;       // Parameter 
        Double e_ga = null;      // Energie des Bandabstandes bei lam_compos
        Double e_f = null;       // Fermianregung
        Double sigma = null;    //  Parameter bei irgendeiner Formel
        Double m_1 = null;
        Double m_3 = null;
        Double e_e = null;       // Eingestrahlte Energie
        Double chi = null;           // Suszeptibilität
        Double e_hilf = null;
        Double quad_al = null;
        Double quad_ef = null;
        Double quad_ega = null;
        Double quad_e0 = null;
        Double quad_ed = null;
        Double quad_ee = null;
        Double hoch4_ee = null;
        Double hoch4_ef = null;
        Double hoch4_ega = null;
        Double hoch3_e0 = null;
        Double hilf_1 = null;
        Double hilf_2 = null;
        Double n_hilf = null; // brechungsindex an Stelle e_hilf
        Double n_differ = null;//Differenz der Brechungsindizes an den Stellen e_hilf und lambda_abst
        Double n_dick = null; // Brechungsindex an Stelle e_lauf, d.h. bei der eingestrahlten Energie
        Double lambda_hilf = null;//Wellenlänge, mit der der brechungsindex an Stelle e_hilf bestimmt wurde
        Double q_l_hilf = null;
        Double q_nenner = null;
        Double lambda_abst = null;//Parameter zur Bestimmung e_abst
        Double pi = null;

        pi = 3.14159265359;

        // e.g. lambda 980 gives about 1.266 eV.
        e_e = 1240.67 / lambda; // Umrechnung in eV (hc= 1240.67)
        quad_ee = Math.pow(e_e, 2);
        hoch4_ee = Math.pow(quad_ee, 2);
        quad_al = Math.pow(Al_compos, 2);
        // These parameters depend only on Al_compos; for 0 they give e_0 3.65, e_d 36.1 and e_ga
        // 1.424.
        e_0 = 3.65 + 0.871 * Al_compos + 0.179 * quad_al;
        e_d = 36.1 - 2.45 * Al_compos;
        e_ga = 1.424 + 1.266 * Al_compos + 0.26 * quad_al;
        quad_e0 = Math.pow(e_0, 2);
        quad_ed = Math.pow(e_d, 2);
        quad_ega = Math.pow(e_ga, 2);
        // e_f squared is 2·e_0² − e_ga²; for Al 0 that is about 24.6, so e_f ≈ 4.96, above e_ga.
        e_f = Math.sqrt(2.0 * quad_e0 - quad_ega);
        quad_ef = Math.pow(e_f, 2);
        hoch3_e0 = quad_e0 * e_0;
        hoch4_ef = Math.pow(quad_ef, 2);
        hoch4_ega = Math.pow(quad_ega, 2);
        hilf_1 = quad_e0 - quad_ega;
        sigma = pi * e_d / (2.0 * hoch3_e0 * hilf_1);
        m_1 = sigma * (hoch4_ef - hoch4_ega) / (2.0 * pi);
        m_3 = sigma * (quad_ef - quad_ega) / pi;
        // For Al 0: 1.424 − 0.9·0.015 = 1.4105 eV.
        e_hilf = e_ga - (0.9 + 6.0 * Math.pow(Al_compos, 2)) * 0.015; // Anpassung des Absorbtionspunktes
        // e.g. 980 nm (1.266 eV) is below 1.4105 and takes this branch.
        if (e_e < e_hilf) //für den Fall, daß die ausgesendete Wellenlänge (e_e) kleiner als e_hilf ist
        {
            // The logarithm needs this ratio to be positive; for Al 0 and energies under e_ga,
            // both differences are positive because e_f exceeds e_ga.
            hilf_2 = (quad_ef - quad_ee) / (quad_ega - quad_ee);
            chi = m_1 + m_3 * Math.pow(e_e, 2) + sigma * hoch4_ee * Math.log(hilf_2) / pi;
            n_dick = Math.sqrt(chi + 1);
        } //falls ausgestsahlte Wellenlänge kleiner als Absorbtionspunkt is
        else //wenn die ausgest. wellenlänge großer ist als die Absorb.
        {
            // At or above e_hilf the model is evaluated at e_hilf instead; the repeated parameter
            // lines give the same values as above because they depend only on Al_compos.
            e_e = e_hilf;
            quad_ee = Math.pow(e_e, 2);
            hoch4_ee = Math.pow(quad_ee, 2);
            quad_al = Math.pow(Al_compos, 2);
            e_0 = 3.65 + 0.871 * Al_compos + 0.179 * quad_al;
            e_d = 36.1 - 2.45 * Al_compos;
            e_ga = 1.424 + 1.266 * Al_compos + 0.26 * quad_al;
            quad_e0 = Math.pow(e_0, 2);
            quad_ed = Math.pow(e_d, 2);
            quad_ega = Math.pow(e_ga, 2);
            e_f = Math.sqrt(2.0 * quad_e0 - quad_ega);
            quad_ef = Math.pow(e_f, 2);
            hoch3_e0 = quad_e0 * e_0;
            hoch4_ef = Math.pow(quad_ef, 2);
            hoch4_ega = Math.pow(quad_ega, 2);
            hilf_1 = quad_e0 - quad_ega;
            sigma = pi * e_d / (2.0 * hoch3_e0 * hilf_1);
            m_1 = sigma * (hoch4_ef - hoch4_ega) / (2.0 * pi);
            m_3 = sigma * (quad_ef - quad_ega) / pi;
            hilf_2 = (quad_ef - quad_ee) / (quad_ega - quad_ee);
            chi = m_1 + m_3 * Math.pow(e_e, 2) + sigma * hoch4_ee * Math.log(hilf_2) / pi;
            n_hilf = Math.sqrt(chi + 1);

            // The final expression equals n_hilf + (3.8 − n_hilf)·(lambda_hilf − lambda)² /
            // (lambda_hilf² − lambda_abst²), so it equals n_hilf at lambda = lambda_hilf; for Al
            // 0, lambda_hilf ≈ 879.6 and lambda_abst is 675.
            lambda_hilf = 1240.67 / e_hilf;
            q_l_hilf = Math.pow(lambda_hilf, 2);
            lambda_abst = 675.0 - Al_compos * 250.0;
            q_nenner = q_l_hilf - Math.pow(lambda_abst, 2);
            n_differ = 3.8 - n_hilf;
            n_dick = n_hilf + n_differ * q_l_hilf / q_nenner - 2 * n_differ * lambda_hilf * lambda / q_nenner + n_differ * lambda * lambda / q_nenner;
        }
        return n_dick;
    }

    /**
     * Absorption coefficient for the given Al composition and wavelength.
     * 
     * @param Al_compos
     * @param lambda
     * @return 
     */
    public Double daempfung(Double Al_compos, Double lambda) {
        // ii selects the region from photon energy: 1 for an exponential tail, 2 for a cubic
        // bridge and 3 for a square-root rise.
        Integer ii = 0;
        Double alfa = 0.0;
        Double e_lauf = 1240.67 / lambda;
        Double e_ga = 1.424 + 1.266 * Al_compos + 0.26 * Al_compos * Al_compos;
        Double e_u = 0.01;      // Breite des Subbandes in eV
        Double m_e = 0.0667 + 0.0835 * Al_compos;
        Double m_h = 0.34 + 0.412 * Al_compos;
        Double alfa_0 = 3000.0;
        Double kk = 350000.0;
        Double e_hilf = 0.01;
        // boundaries of the transition region around the band gap
        Double e_a = e_ga - e_hilf;
        // Powers of the region boundaries, reused in the cubic coefficients.
        Double q_ea = Math.pow(e_a, 2);
        Double kub_ea = e_a * q_ea;
        Double e_b = e_ga + e_hilf;
        Double q_eb = Math.pow(e_b, 2);
        Double kub_eb = e_b * q_eb;
        // (e_a − e_b)³ = (−0.02)³ = −8E-6; it is never zero because e_hilf is fixed.
        Double t_ediff = (e_a - e_b) * (e_a - e_b) * (e_a - e_b);
        // The checks overwrite ii in order; for Al 0, e_a is 1.414 and e_b is 1.434, so 870 nm
        // (≈1.426 eV) lands in region 2.
        if (e_lauf <= e_a) {
            ii = 1;
        }
        if (e_lauf > e_a) {
            ii = 2;
        }
        if (e_lauf >= e_b) {
            ii = 3;
        }
        if (ii == 1) {
            // At e_lauf = e_a the exponent is −1, giving alfa_0/e.
            alfa = alfa_0 * Math.exp((e_lauf - e_ga) / e_u);
        }
        if (ii == 2) {
            // cubic interpolation between the two regions
            Double y_1 = alfa_0 * Math.exp((e_a - e_ga) / e_u);
            // y_1s = y_1/e_u is the slope of the exponential at e_a, and y_2 is the region-3 value
            // at e_b; together with y_2s they act as the end conditions.
            Double y_1s = y_1 / e_u;
            Double y_2 = kk * (1 + 1 / m_h) * Math.exp(1.5 * Math.log(2 * (m_e * m_h / (m_e + m_h)))) * Math.sqrt(e_b - e_ga);
            Double y_2s = kk * (1 + 1 / m_h) * Math.exp(1.0 * Math.log(2 * (m_e * m_h / (m_e + m_h)))) / (2*Math.sqrt(e_b - e_ga));
            // The cubic coefficients are built from the end values and slopes and divided by
            // t_ediff.
            Double v_a = -(2 * (y_1 - y_2) + (y_1s + y_2s) * (e_b - e_a)) / t_ediff;
            Double v_b = (3 * (y_1 - y_2) * (e_a + e_b) - y_1s * (q_ea + e_a * e_b - 2 * q_eb) - y_2s * (2 * q_ea - e_a * e_b - q_eb)) / t_ediff;
            Double v_c = -(6 * e_a * e_b * y_1 - e_b * y_1s * (2 * q_ea - e_a * e_b - q_eb) - e_a * (6 * e_b * y_2 + y_2s * (q_ea + e_a * e_b - 2 * q_eb))) / t_ediff;
            Double v_d = (q_eb * y_1 * (3 * e_a - e_b) - e_a * (q_eb * y_1s * (e_a - e_b) - e_a * (y_2 * (e_a - 3 * e_b) - e_b * y_2s * (e_a - e_b)))) / t_ediff;

            alfa = v_a * e_lauf * e_lauf * e_lauf + v_b * e_lauf * e_lauf + v_c * e_lauf + v_d;

        }
        if (ii == 3) {
            // exp(1.5·log(x)) is x^1.5, so alfa rises with the square root of the energy above
            // e_ga.
            alfa = kk * (1 + 1 / m_h) * Math.exp(1.5 * Math.log(2 * (m_e * m_h / (m_e + m_h)))) * Math.sqrt(e_lauf - e_ga);
        }
        return alfa;
    }    
    
}
