/*
 * Custom-painted panel that acts as a push button: it draws a rounded, shaded box with centred
 * text and, on each mouse click, sends an ActionEvent carrying the title as its command to every
 * registered listener. Mouse press and release toggle a pressed flag and repaint. The painter uses
 * that flag to shift the face and text one pixel for a sunken look. The drawn size comes from
 * buttonWidth and buttonHeight, which setPreferredSize records and getPreferredSize reports back
 * to layouts.
 */
package ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class JDarkButton  extends JPanel  implements  MouseListener{


	private String title = null;
	
	private int buttonWidth = 116;
	private int buttonHeight = 65;
	
	Font                   font            = new Font("Arial", Font.BOLD, 14);
	
	private Color backgroundColor = new Color(0,64,128);
	private Color backgroundColor2 = new Color(20,97,173);
	private Color fontColorLight = new Color(255,255,230);
	private Color graphBackground = new Color(154,180,205);	
	
	private Vector	listeners         = null;
	
	private boolean pressed = false;
	
	private int arc = 5;
	private int thickness = 2;
	private int textOffsetY = 3; 
	
	private int marginX = 0;
	private int marginY = 0;
	
	
	public JDarkButton(String title){
		this.title = title;
		listeners = new Vector();
		addMouseListener(this);
		
		setBackground(backgroundColor);
	}
	
	
	/**
	 * Storing the size here is what makes paintComponent draw at the new size, since painting uses
	 * these fields rather than the component's actual bounds.
	 */
	public void setPreferredSize(Dimension preferredSize){
		// Set derived values
		buttonWidth = preferredSize.width;
		buttonHeight = preferredSize.height;
		super.setPreferredSize(preferredSize);
	}	
	
	
	public Dimension getPreferredSize(){
		return new Dimension(buttonWidth,buttonHeight);
	}	
	
	
	public void setText(String text){
		title = text;
	}
	
	
	public String getText(){
		return title;
	}
	
	
	@Override
	public void paintComponent(Graphics g){
		
		Graphics2D g2D = (Graphics2D)g;
		super.paintComponent(g);
	
		g2D.setFont(font);
		// Measure the text to centre it in the button
		Rectangle2D r = g2D.getFontMetrics().getStringBounds(title, g2D);	
		int textHeight = (int) (r.getHeight() + 0.5);
		int textWidth = (int)  (r.getWidth() + 0.5);
		
		// Margins are the room left around the text inside the inner face. Example: width 116,
		// thickness 2 and text 80 wide give 116-4-1-80 = 31, so the raised text starts at x = 2 +
		// 15 = 17.
		marginX = buttonWidth - 2*thickness - 1 - textWidth;
		marginY = buttonHeight - 2*thickness - 1 - textHeight;
		
		setPreferredSize(new Dimension(buttonWidth,buttonHeight));
		
		
		
		// Pressed: only a black outline is drawn, and the face and text sit one pixel further
		// right and down than when raised.
		if(pressed){
			
			g2D.setColor(Color.black);
			g2D.drawRoundRect(0, 0, buttonWidth, buttonHeight, arc, arc);
			
						
			g2D.setColor(graphBackground);
			g2D.fillRoundRect(thickness+1, thickness+1, buttonWidth-thickness-1, buttonHeight-thickness-1, arc, arc);
			
			
			g2D.setColor(backgroundColor2);		
			g2D.fillRoundRect(thickness+1, thickness+1, buttonWidth-2*thickness-1, buttonHeight-2*thickness-1, arc, arc);			
			
			
			g2D.setColor(fontColorLight);			
			// drawString takes a baseline y, hence adding textHeight to the top margin.
			// textOffsetY then lifts the baseline by 3 pixels.
			g2D.drawString(title, thickness+1+marginX/2, thickness+1+marginY/2 + textHeight-textOffsetY);
			
		}else{
			
			// Raised: a full black fill, then a lighter fill that is short by thickness on the
			// right and bottom, leaves a black strip there as a shadow.
			g2D.setColor(Color.black);
			g2D.fillRoundRect(0, 0, buttonWidth-1, buttonHeight-1, arc, arc);
			
			g2D.setColor(graphBackground);
			g2D.fillRoundRect(0, 0, buttonWidth-thickness-1, buttonHeight-thickness-1, arc, arc);
			
			g2D.setColor(backgroundColor2);		
			g2D.fillRoundRect(thickness, thickness, buttonWidth-2*thickness-1, buttonHeight-2*thickness-1, arc, arc);				
			
			g2D.setColor(fontColorLight);			
			g2D.drawString(title, thickness+marginX/2, thickness+marginY/2 + textHeight-textOffsetY);
		}
		
	}


	@Override
	public void mousePressed(MouseEvent e) {
		pressed = true;
		repaint();				
	}


	@Override
	public void mouseReleased(MouseEvent e) {
		pressed = false;
		repaint();		
	}


	/**
	 * AWT reports a click only when press and release happen without the pointer moving, so a drag
	 * across the button fires no action.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {		
		fireEvent(new ActionEvent(this, 0, this.title));
	}


	@Override
	public void mouseEntered(MouseEvent e) {		
	}


	@Override
	public void mouseExited(MouseEvent e) {
	}
	
	public void addActionListener(ActionListener listener) {
		listeners.addElement(listener);	
	}


	public void removeActionListener(ActionListener listener) {
		listeners.removeElement(listener);
	}
	
	
	/**
	 * Listeners are called in the order they were added, on the thread delivering the mouse event.
	 */
	private void fireEvent(ActionEvent event) {
		for(int i = 0; i < listeners.size(); i++) {
			ActionListener listener =
			                    (ActionListener)listeners.elementAt(i);
			listener.actionPerformed(event);
		}
	}
	
	
	 /**
	  * Shows one button in a window so its look can be checked. Its listener does nothing.
	  */
	 public static void main(String args[]) {
		 		
			JFrame jFrame = new JFrame();
		 
			jFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		 
			JPanel contentPane = new JPanel();
			jFrame.setContentPane(contentPane);
			contentPane.setOpaque(true);
			contentPane.setBackground(new Color(0,64,128));
		 
			JDarkButton button = new JDarkButton("Special button");
			button.setPreferredSize(new Dimension(126,65));
			
			button.addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e) {
					
					
				}
				 
			 });
					
		 contentPane.add(button);
		 jFrame.pack();
		 jFrame.setVisible(true);
	 }
	
	
	
	
}
