/*
 * Finds the pulse currently selected in the frame's pulse combo box and hands it to the shared
 * drawing helper, together with a fixed grid of 15 small divisions and a big division every 3 on
 * both axes. Drawing happens only when the frame, the helper, a selection and that pulse are all
 * present.
 */
package graph;

import java.awt.Graphics2D;

import ui.GabyUIFrame;
import ui.InputPulse;

public class DrawPanelTan extends DrawPanelAbstract {

	private static final long serialVersionUID = 1L;

    public DrawPanelTan() {
    }

    /**
     * Axis data goes to the superclass. recalcGraphData checks frame and drawFunctions and does
     * nothing until both are non-null, so the no-argument constructor yields a panel that draws
     * nothing.
     */
    public DrawPanelTan(GabyUIFrame frame, Container grData,
			DrawFunctions drawFunctions) {
		super(grData);
		this.frame = frame;
		this.drawFunctions = drawFunctions;
	}

	@Override
	public void recalcGraphData(Graphics2D gc) {
		if (drawFunctions != null && frame != null) {
			
			int smallDivNumberX = 15;
			int bigDivIncrementX = 3;
			int smallDivNumberY = 15;
			int bigDivIncrementY = 3;
			
			// A Swing combo box reports -1 when nothing is selected, so without a selection the
			// panel draws nothing.
			int index = frame.comboBoxPulseNumber.getSelectedIndex();
			if (index == -1) { 
				return;
			}
			InputPulse inputPulse = frame.inputPulseSequence.getInputPulse(index);
			if (inputPulse == null) {
				return;
			}
			inputPulse.getCenterWavelength();
			inputPulse.getPulseDuration();
			InputPulse.PulseShape pulseShape = inputPulse.getPulseShape();
			inputPulse.getPulseDurationMetrics();
			inputPulse.getPolarization();
			
			// Each of the five shapes named here gets the identical call with identical arguments.
			// A shape not listed falls through every branch and nothing is drawn.
			if (pulseShape == InputPulse.PulseShape.ContinuousWave) {
				drawFunctions.drawFunction(gc, this, inputPulse, smallDivNumberX, bigDivIncrementX, smallDivNumberY, bigDivIncrementY);
			} else if (pulseShape == InputPulse.PulseShape.Sech) {
				drawFunctions.drawFunction(gc, this, inputPulse, smallDivNumberX, bigDivIncrementX, smallDivNumberY, bigDivIncrementY);
			} else if (pulseShape == InputPulse.PulseShape.GaussianWhiteNoise) {
				drawFunctions.drawFunction(gc, this, inputPulse, smallDivNumberX, bigDivIncrementX, smallDivNumberY, bigDivIncrementY);
			} else if (pulseShape == InputPulse.PulseShape.GaussianPulse) {
				drawFunctions.drawFunction(gc, this, inputPulse, smallDivNumberX, bigDivIncrementX, smallDivNumberY, bigDivIncrementY);
			} else if (pulseShape == InputPulse.PulseShape.GainValidationPulse) {
				drawFunctions.drawFunction(gc, this, inputPulse, smallDivNumberX, bigDivIncrementX, smallDivNumberY, bigDivIncrementY);
			}
		}
	}
}
