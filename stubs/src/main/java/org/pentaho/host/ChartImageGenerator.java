// Part of the host example: a plain stand-in for another plug-in's chart service, which dashboard
// printing asks for chart images. It draws no chart: it writes a blank PNG of the asked size
// (request parameters chartWidth and chartHeight).
package org.pentaho.host;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pentaho.platform.api.engine.IParameterProvider;
import org.pentaho.platform.engine.services.solution.BaseContentGenerator;

public class ChartImageGenerator extends BaseContentGenerator {

  private static final long serialVersionUID = 1L;

  @Override
  public void createContent() throws Exception {
    IParameterProvider request = parameterProviders.get( "request" );
    BufferedImage image = new BufferedImage( Integer.parseInt( request.getStringParameter( "chartWidth", null ) ),
        Integer.parseInt( request.getStringParameter( "chartHeight", null ) ), BufferedImage.TYPE_INT_RGB );
    Graphics2D graphics = image.createGraphics();
    graphics.setColor( Color.WHITE );
    graphics.fillRect( 0, 0, image.getWidth(), image.getHeight() );
    graphics.dispose();
    ImageIO.write( image, "png", outputHandler.getOutputContentItem( "response", "content", null, "image/png" )
        .getOutputStream( null ) );
  }

  @Override
  public Log getLogger() {
    return LogFactory.getLog( ChartImageGenerator.class );
  }
}
