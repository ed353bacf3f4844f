/*
 * Holds four nullable Double values, e_phot, e_gap, m_e and m_h, which are set together by the
 * four-argument constructor or one at a time by setters; the no-argument constructor leaves all
 * four null.
 */
package geometry;

public class band_daten_help {
	private Double e_phot;
	private Double e_gap;
	private Double m_e;
	private Double m_h;
	
	public band_daten_help(Double e_phot, Double e_gap, Double m_e, Double m_h) {
		this.e_phot = e_phot;
		this.e_gap = e_gap;
		this.m_e = m_e;
		this.m_h = m_h;
	}
	
	public band_daten_help(){}


	public Double getE_phot() {
		return e_phot;
	}


	public void setE_phot(Double e_phot) {
		this.e_phot = e_phot;
	}


	public Double getE_gap() {
		return e_gap;
	}


	public void setE_gap(Double e_gap) {
		this.e_gap = e_gap;
	}


	public Double getM_e() {
		return m_e;
	}


	public void setM_e(Double m_e) {
		this.m_e = m_e;
	}


	public Double getM_h() {
		return m_h;
	}


	public void setM_h(Double m_h) {
		this.m_h = m_h;
	}
	
}
