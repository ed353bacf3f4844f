/*
 * Gives graph code access to the frame's zoom spinners, slide spinners and changed flags, chosen
 * by graph number: 0 is T1, 1 is T2, 2 is Z1, 3 is Z2 and 4 is the space graph. Without a frame,
 * every method returns a fixed default or does nothing.
 */
package graph;

import ui.GabyUIFrame;

public class GraphSpinnersInfo{
	
	/**
	 * Null after the no-argument constructor, which sends every method to its default result.
	 */
	GabyUIFrame frame = null;
	
	public GraphSpinnersInfo() {
		
	}

	public GraphSpinnersInfo(GabyUIFrame frame) {
		this.frame = frame;
	}
	
	/**
	 * The cases have no break, so a failed null check falls into the labels that follow in source
	 * order. For example, graph 2 with a null Z1 model returns Z2's value if that model exists. If
	 * every check fails, the result is 0. The value is cast to Integer, so a model holding another
	 * type throws ClassCastException.
	 */
	public int getZoomValue(int graphicsNumber) {
		switch (graphicsNumber) {
		case 2:
			if (frame != null && frame.spinnerModelZ1 != null) {
				Integer value = (Integer)frame.spinnerModelZ1.getValue();
				return value;
			}
		case 3:
			if (frame != null && frame.spinnerModelZ2 != null) {
				Integer value = (Integer)frame.spinnerModelZ2.getValue();
				return value;
			}
		case 0:
			if (frame != null && frame.spinnerModelT1 != null) {
				Integer value = (Integer)frame.spinnerModelT1.getValue();
				return value;
			}
		case 1:
			if (frame != null && frame.spinnerModelT2 != null) {
				Integer value = (Integer)frame.spinnerModelT2.getValue();
				return value;
			}
		case 4:
			if (frame != null && frame.spinnerModelSpace != null) {
				Integer value = (Integer)frame.spinnerModelSpace.getValue();
				return value;
			}
		default:
			break;
		}
		return 0;
	}
	
	/**
	 * Reads the slide spinners in the same case order and with the same fall-through as
	 * getZoomValue, and returns 0 when no model is reached.
	 */
	public int getSlideValue(int graphicsNumber) {
		switch (graphicsNumber) {
		case 2:
			if (frame != null && frame.spinnerSlideModelZ1 != null) {
				Integer value = (Integer)frame.spinnerSlideModelZ1.getValue();
				return value;
			}
		case 3:
			if (frame != null && frame.spinnerSlideModelZ2 != null) {
				Integer value = (Integer)frame.spinnerSlideModelZ2.getValue();
				return value;
			}
		case 0:
			if (frame != null && frame.spinnerSlideModelT1 != null) {
				Integer value = (Integer)frame.spinnerSlideModelT1.getValue();
				return value;
			}
		case 1:
			if (frame != null && frame.spinnerSlideModelT2 != null) {
				Integer value = (Integer)frame.spinnerSlideModelT2.getValue();
				return value;
			}
		case 4:
			if (frame != null && frame.spinnerSlideModelSjpace != null) {
				Integer value = (Integer)frame.spinnerSlideModelSjpace.getValue();
				return value;
			}
		default:
			break;
		}
		return 0;
	}

	/**
	 * Reads the frame's changed flag for the graph. The flag stays set until
	 * clearSpinnerZoomValueChanged resets it. With no frame, every case falls through and the
	 * result is false.
	 */
	public boolean getSpinnerZoomValueChanged(int graphicsNumber) {
		switch (graphicsNumber) {
		case 2:
			if (frame != null) {
				return frame.spinnerValueZoomChangedZ1;
			}
		case 3:
			if (frame != null) {
				return frame.spinnerValueZoomChangedZ2;
			}
		case 0:
			if (frame != null) {
				return frame.spinnerValueZoomChangedT1;
			}
		case 1:
			if (frame != null) {
				return frame.spinnerValueZoomChangedT2;
			}
		case 4:
			if (frame != null) {
				return frame.spinnerValueZoomChangedSpace;
			}
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Resets only the flag for the given graph. Unknown numbers and a missing frame change
	 * nothing.
	 */
	public void clearSpinnerZoomValueChanged(int graphicsNumber) {
		if (frame != null) {
			switch (graphicsNumber) {
			case 0:
				frame.spinnerValueZoomChangedT1 = false;
				break;
			case 1:
				frame.spinnerValueZoomChangedT2 = false;
				break;
			case 2:
				frame.spinnerValueZoomChangedZ1 = false;
				break;
			case 3:
				frame.spinnerValueZoomChangedZ2 = false;
				break;
			case 4:
				frame.spinnerValueZoomChangedSpace = false;
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Passes the new slider settings to the frame and does nothing when there is no frame.
	 */
	public void updateSlideValue(int graphicsNumber, int initVal, int min, int max, int step) {
		if (frame != null) {
			frame.updateSlideValueResult(graphicsNumber, initVal, min, max, step);
		}
	}
	
	/**
	 * Returns the frame's per-graph maximum. It returns 20 for an unknown graph number or when
	 * there is no frame.
	 */
	public int getSpinnerSliderMaxValue(int graphicsNumber) {
		if (frame != null) {
			switch (graphicsNumber) {
			case 0:
				return frame.SLIDER_SPINNER_MAX_VALUE1;
			case 1:
				return frame.SLIDER_SPINNER_MAX_VALUE2;
			case 2:
				return frame.SLIDER_SPINNER_MAX_VALUE3;
			case 3:
				return frame.SLIDER_SPINNER_MAX_VALUE4;
			case 4:
				return frame.SLIDER_SPINNER_MAX_VALUE5;
			default:
				break;
			}
		}
		return 20;
	}

	public int getSpinnerZoomMaxValue() {
		if (frame != null) {
			return frame.SPINNER_MAX_VALUE;
		}
		return 20;
	}

	/**
	 * Returns 5 without a frame.
	 */
	public int getSpinnerSliderStepValue() {
		if (frame != null) {
			return frame.SLIDER_SPINNER_STEP;
		}
		return 5;
	}
}
