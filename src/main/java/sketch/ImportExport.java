/*
 * Reads structural line models and supports from DXF or 3dm files into shared static lists, and
 * writes the current particle system out as DXF, 3dm, PDF, JPEG or CSV. Each import resets and
 * refills elementType, constraints and constrainType, keeping each type name at the same index as
 * its geometry in linesDxf or lines3dm and in constraints. Each flag-driven export runs only when
 * its flag on MainSketch is set and FileBrowser.savedFile is non-null, then clears that flag. The
 * DXF and 3dm writers flip Y and rotate a quarter turn about X before writing. logElStress appends
 * one row per timer tick to the stress and displacement logs, which csvWrite later writes out and
 * clears.
 */
package sketch;

import elements.LinearElement;

import geometry.Vector3D;

import igeo.ICircle;
import igeo.ICurve;
import igeo.IG;
import igeo.IMesh;
import igeo.IObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.collections.BidiMap;
import org.kabeja.dxf.DXFCircle;
import org.kabeja.dxf.DXFDocument;
import org.kabeja.dxf.DXFLayer;
import org.kabeja.dxf.DXFLine;
import org.kabeja.dxf.helpers.Point;
import org.kabeja.parser.DXFParser;
import org.kabeja.parser.ParseException;
import org.kabeja.parser.ParserBuilder;

import physics.Particle;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PVector;
import processing.dxf.RawDXF;
import processing.pdf.PGraphicsPDF;

import remixlab.dandelion.geom.Quat;
import remixlab.dandelion.geom.Vec;

/**
 * All state is static, so whatever the last import filled stays visible to the rest of the program
 * until the next import replaces it.
 */
public class ImportExport {
	static RawDXF dxf;
	static PGraphicsPDF pdf;
	static PGraphics igeoGL;  

	static String[] dxfString;

	//layer names
	static String[] layersIdLines = {"beam","bar","cable","actuator"};
	/**
	 * The order of these names sets the order in which support circles are appended, and
	 * threeDMWrite writes circles to these same layer names.
	 */
	static String[] layersIdConstraints = {"encastre","pin","onRollerX","onRollerY","onRollerZ","onRollerXY","onRollerXZ","onRollerYZ"};

	//imported geometry and types
	static ArrayList<DXFLine> linesDxf;
	/**
	 * Filled only by threeDMRead; dxfRead fills linesDxf instead.
	 */
	static ArrayList<ICurve> lines3dm;
	static ArrayList<Vector3D> constraints;
	/**
	 * Entry i is the layer name of line i in whichever of linesDxf or lines3dm the last import
	 * filled.
	 */
	static ArrayList<String> elementType;
	/**
	 * Parallel to constraints: entry i names the support type of constraints entry i.
	 */
	static ArrayList<String> constrainType;
	/**
	 * Left empty by dxfRead; threeDMRead fills it with the meshes on the "panel" layer.
	 */
	static IMesh[] faces;

	//lines reading from dxf file
	static String[] dxfStringSet;
	/**
	 * The current 16-line window of dxfStringSet that describes one LINE entity.
	 */
	static String[] dxfStringSection;

	static String fileNameAnimation;

	//read *.dxf form file browser
	public static void dxfRead(String sourceFile){

		linesDxf = new ArrayList<DXFLine>();//coordinates of lines
		elementType = new ArrayList<String>();//types of elements
		// The raw text is loaded from FileBrowser.sourceFile, while the parser branch below opens
		// the sourceFile argument.
		dxfString = PApplet.loadStrings(FileBrowser.sourceFile);

		constraints = new ArrayList<Vector3D>();//coordinates of support
		constrainType = new ArrayList<String>();//type of constraint
		faces = new IMesh[0];//dxf files hold no faces

		// The text branch expects a file whose fourth line is "ENTITIES". It drops the first five
		// lines and the last two, then reads one entity from each 16-line block.
		if(dxfString[3].equals("ENTITIES")){
			//only if dxf is outputed from processing dxf library

			dxfStringSet = PApplet.subset(dxfString,5,dxfString.length-5-2);
			for(int i =0;i<dxfStringSet.length-16;i+=16){
				dxfStringSection = PApplet.subset(dxfStringSet,i,16);
				DXFLine l = new DXFLine();
				// A non-numeric coordinate entry makes new Float throw NumberFormatException,
				// which this method does not catch.
				l.setStartPoint(new Point(new Float(dxfStringSection[4]),new Float(dxfStringSection[6]),new Float(dxfStringSection[8])));
				l.setEndPoint(new Point(new Float(dxfStringSection[10]),new Float(dxfStringSection[12]),new Float(dxfStringSection[14])));
				linesDxf.add(l);
				// dxfWrite has already rewritten layer digits to names, so this stores names such
				// as "beam".
				elementType.add(dxfStringSection[2]);
			}
		}
		else{
			//read line information from more standalone dxf library

			DXFParser parser = (DXFParser) ParserBuilder.createDefaultParser();
			try {
				try (FileInputStream in = new FileInputStream(sourceFile)) {
					parser.parse(in,"");
				} 
				catch (IOException e) {
					// An IOException is only printed, and the document is still read from the
					// parser afterwards.
					e.printStackTrace();
				}
				DXFDocument doc = parser.getDocument();

				//get lines on layers beam, bar, cable and actuator 
				for(int k =0;k<layersIdLines.length;k++){
					String layerId = layersIdLines[k];
					// Layers that are absent from the file are skipped. A present layer without
					// LINE entities returns null, which is checked below.
					if (doc.containsDXFLayer(layerId)) {
						DXFLayer layer = doc.getDXFLayer(layerId);
						ArrayList<DXFLine> templines = (ArrayList<DXFLine>)layer.getDXFEntities("LINE");
						if(templines!=null){ 
							for(int i =0;i<templines.size();i++){
								linesDxf.add(templines.get(i));
								// Lines are appended layer by layer (beams, then bars, cables and
								// actuators), each paired with its layer name.
								elementType.add(layerId);
							}
						}
					}
				}


				//get circles on layers constraints
				for(int k =0;k<layersIdConstraints.length;k++){
					String layerId = layersIdConstraints[k];
					if (doc.containsDXFLayer(layerId)) {
						DXFLayer layer = doc.getDXFLayer(layerId);
						ArrayList<DXFCircle> tempConstraintsCircle = (ArrayList<DXFCircle>)layer.getDXFEntities("CIRCLE");
						if(tempConstraintsCircle!=null){ 
							ArrayList<Vector3D> tempConstraints=new ArrayList<Vector3D>();
							for(int i =0;i<tempConstraintsCircle.size();i++){
								// Only the circle centre is kept, narrowed to float; the radius is
								// ignored.
								tempConstraints.add(new Vector3D((float)tempConstraintsCircle.get(i).getCenterPoint().getX(),
										(float)tempConstraintsCircle.get(i).getCenterPoint().getY(),
										(float)tempConstraintsCircle.get(i).getCenterPoint().getZ()));
							}
							if(tempConstraints!=null){ 
								for(int i =0;i<tempConstraints.size();i++){
									constraints.add(tempConstraints.get(i));
									// The layer name is stored at the same index as the centre it
									// belongs to.
									constrainType.add(layerId);
								}
							}
						}
					}
				}
			} 
			catch (ParseException e) {
				// On a parse failure the stack trace is printed and the lists keep whatever was
				// added before the failure.
				e.printStackTrace();
			}
		}//end else
	}
	//read 3dm of file 
	public static void threeDMRead(MainSketch parent, String sourceFile){
		//file for line and constraints input
		lines3dm = new ArrayList<ICurve>();//coordinates of lines
		// These lists are replaced before reading, but faces keeps its old value until the panel
		// layer is read below.
		elementType = new ArrayList<String>();//types of elements
		constraints = new ArrayList<Vector3D>();//coordinates of support
		constrainType = new ArrayList<String>();//type of constraint

		//igeo look
		igeoGL = parent.createGraphics(parent.width, parent.height, "igeo.p.PIGraphicsGL2");
		// The model unit is set to centimetres before the file is opened.
		IG.unit("cm");

		// IG.open loads the file's objects into iGeo, and the layer queries below read from them.
		IObject[] doc3dm = IG.open(sourceFile);

		//get lines on different layers
		ICurve[] lines3dmTemp =IG.layer(layersIdLines[0]).curves();
		// The first line layer is handled before the loop, which starts at 1, so together they
		// cover every name in layersIdLines.
		lines3dm.addAll(Arrays.asList(lines3dmTemp));

		// One type entry is added per curve, so elementType stays parallel to lines3dm.
		for(int i=0;i<lines3dmTemp.length;i++){
			elementType.add(layersIdLines[0]);
		}

		for(int k =1;k<layersIdLines.length;k++){
			lines3dmTemp =IG.layer(layersIdLines[k]).curves();
			lines3dm.addAll(Arrays.asList(lines3dmTemp));

			for(int i=0;i<lines3dmTemp.length;i++){
				elementType.add(layersIdLines[k]);
			}
		}

		//get circles on different layers
		ICurve[] tempConstraints =IG.layer(layersIdConstraints[0]).curves();
		for(int i=0;i<tempConstraints.length;i++){
			// The centre of each curve on a support layer becomes the support position, whatever
			// the curve's shape.
			constraints.add(Vector3D.toVector3D(tempConstraints[i].center()));
			constrainType.add(layersIdConstraints[0]);
		}

		for(int k =1;k<layersIdConstraints.length;k++){
			tempConstraints =IG.layer(layersIdConstraints[k]).curves();
			for(int i=0;i<tempConstraints.length;i++){
				constraints.add(Vector3D.toVector3D(tempConstraints[i].center()));
				constrainType.add(layersIdConstraints[k]);
			}
		}

		//get meshes on different layers
		faces = IG.layer("panel").meshes();

		//memory clean
		igeoGL = null;
		doc3dm  = null;
		lines3dmTemp = null;
		tempConstraints = null;
	}

	//write the particle system to *.dxf file
	public static void dxfWrite(MainSketch parent){

		// Non-short-circuit & is used, so both operands are evaluated; both must be true for
		// anything to be written.
		if(parent.recordDxf&FileBrowser.savedFile!=null){

			//change of coordiante system
			Quat q = new Quat();
			// Each point first has its Y negated and is then rotated +90° about X. Assuming
			// right-handed rotation, (0,1,0) becomes (0,-1,0) and then (0,0,-1).
			q.fromAxisAngle(new Vec(1, 0, 0), PApplet.HALF_PI);

			//write *.dxf file for recentLinearElement  
			dxf = (RawDXF) parent.createGraphics(parent.width, parent.height, PApplet.DXF, FileBrowser.savedFile.getPath());				
			// The recorder captures its own drawing calls, so each dxf.line below becomes a LINE
			// entity.
			dxf.beginRaw(dxf);

			for(int k = 0;k<parent.particleSystem.getNumberOfLinearElements();k++){
				LinearElement s = parent.particleSystem.getLinearElement(k);
				//draw element coded by type
				if(s.isOn()){
					Vec p1 = new Vec();
					Vec p2 = new Vec();
					p1 = s.getOneEnd().position().toVec();
					p2 = s.getTheOtherEnd().position().toVec();

					// Y must be negated before the rotation. Swapping the order would flip a
					// different axis.
					p1.setY(-p1.y());
					p2.setY(-p2.y());
					p1.set(q.rotate(p1));
					p2.set(q.rotate(p2));

					//set by type
					if (s.isBeam){
						// Layer numbers 0 to 3 follow the order of layersIdLines, so the rename
						// loop below can map them back to the same names.
						dxf.setLayer(0);//layer 0 <-> beam
					}
					else if (s.isBar){ 
						dxf.setLayer(1);//layer 1 <-> bar
					}
					else if (s.isCable){ 
						dxf.setLayer(2);//layer 2 <-> cable
					}
					else if (s.isActuator){ 
						dxf.setLayer(3);//layer 3 <-> actuator
					}
					else{
						// Elements with no type flag go to layer 4, which the rename loop leaves
						// as the digit "4".
						dxf.setLayer(4);
					}
					dxf.line(p1.x(),p1.y(),p1.z(),p2.x(), p2.y() , p2.z());		
				}
			}
			// endRaw ends the recording and finishes the DXF file.
			dxf.endRaw();
			parent.recordDxf = false;
			dxf = null;

			// The file just written is read back so its numeric layers can be replaced by names.
			dxfString = PApplet.loadStrings(FileBrowser.savedFile);

			if(dxfString[3].equals("ENTITIES")){
				//replace layer numbers by layer names
				for(int i =5;i<dxfString.length-16;i+=16){
					if(dxfString[i+2].equals("0")){
						dxfString[i+2] = "beam";//layer
					}
					else if(dxfString[i+2].equals("1")){
						dxfString[i+2] = "bar";//layer
					}
					else if(dxfString[i+2].equals("2")){
						dxfString[i+2] = "cable";//layer
					}
					else if(dxfString[i+2].equals("3")){
						dxfString[i+2] = "actuator";//layer
					}
				}
				// The patched text overwrites the same file.
				PApplet.saveStrings(FileBrowser.savedFile,dxfString);
			}
		}
	}

	//write the particle system to *.3dm file
	public static void threeDMWrite(MainSketch parent){
		// Like dxfWrite, this runs only when save3dm is set and a target file exists.
		if(parent.save3dm&FileBrowser.savedFile!=null){


			//write *.3dm file 
			igeoGL = parent.createGraphics(parent.width, parent.height, "igeo.p.PIGraphicsGL2",FileBrowser.savedFile.getPath());
			// The main canvas is recorded into the iGeo renderer for the duration of the export.
			parent.gui.mainCanvas.beginRaw(igeoGL);
			// IG.save runs here and again after all curves, circles and meshes are created, so the
			// second call writes the full model.
			IG.save(FileBrowser.savedFile.getPath()); 
			IG.unit("cm");

			Quat q = new Quat();
			q.fromAxisAngle(new Vec(1, 0, 0), PApplet.HALF_PI);
			for(int k = 0;k<parent.particleSystem.getNumberOfLinearElements();k++){
				LinearElement s = parent.particleSystem.getLinearElement(k);
				//draw element by type
				if(s.isOn()){
					Vec p1 = new Vec();
					Vec p2 = new Vec();
					p1 = s.getOneEnd().position().toVec();
					p2 = s.getTheOtherEnd().position().toVec();

					p1.setY(-p1.y());
					p2.setY(-p2.y());
					p1.set(q.rotate(p1));
					p2.set(q.rotate(p2));

					//set by type
					if (s.isBeam){
						// Unlike dxfWrite, elements with no type flag are not written at all.
						new ICurve(p1.x(),p1.y(),p1.z(),p2.x(), p2.y() , p2.z()).layer("beam");
					}
					else if (s.isBar){ 
						new ICurve(p1.x(),p1.y(),p1.z(),p2.x(), p2.y() , p2.z()).layer("bar");
					}
					else if (s.isCable){ 
						new ICurve(p1.x(),p1.y(),p1.z(),p2.x(), p2.y() , p2.z()).layer("cable");
					}
					else if (s.isActuator){ 
						new ICurve(p1.x(),p1.y(),p1.z(),p2.x(), p2.y() , p2.z()).layer("actuator");
					}		
				}
			}
			//write constraints as circles on layers by type
			for(int k = 0;k<parent.particleSystem.getNumberOfParticles();k++){
				Particle p = parent.particleSystem.getParticle(k);	
				Vec pp = p.position().toVec();
				pp.setY(-pp.y());
				pp.set(q.rotate(pp));

				// Encastre and pin are tested before rollers, and two-axis rollers before
				// single-axis ones. A particle on rollers X and Y therefore lands only on
				// onRollerXY, and an unconstrained particle gets no circle.
				if(p.isFullyConstrained()){
					// Each support is written as a circle of radius 5, which threeDMRead later
					// reduces to its centre.
					new ICircle(pp.x(), pp.y(), pp.z(), 5).layer("encastre");
				}
				else if(p.isPinned()){
					new ICircle(pp.x(), pp.y(), pp.z(), 5).layer("pin");
				}
				else if(p.isOnRollerX()&p.isOnRollerY()){
					new ICircle(pp.x(), pp.y(), pp.z(), 5).layer("onRollerXY");
				}
				else if(p.isOnRollerX()&p.isOnRollerZ()){
					new ICircle(pp.x(), pp.y(), pp.z(), 5).layer("onRollerXZ");
				}
				else if(p.isOnRollerY()&p.isOnRollerZ()){
					new ICircle(pp.x(), pp.y(), pp.z(), 5).layer("onRollerYZ");
				}
				else if(p.isOnRollerX()){
					new ICircle(pp.x(), pp.y(), pp.z(), 5).layer("onRollerX");
				}
				else if(p.isOnRollerY()){
					new ICircle(pp.x(), pp.y(), pp.z(), 5).layer("onRollerY");
				}
				else if(p.isOnRollerZ()){
					new ICircle(pp.x(), pp.y(), pp.z(), 5).layer("onRollerZ");
				}	
			}		

			// Panels are written only when there are surface point indices.
			if(parent.surfPointsIndex!=null&&parent.surfPointsIndex.length>0){
				// If parent.faces has entries, the vertex count of the first face picks triangles
				// or quads. Otherwise the index count decides: 12 indices with no faces gives
				// 12%3==0, so four triangles are written, not three quads.
				if(parent.faces!=null&&parent.faces.length>0 ? parent.faces[0].vertexNum()==3 : parent.surfPointsIndex.length%3 ==0){
					//only if all the planes are triangle 
					for(int i =0;i+2<parent.surfPointsIndex.length;i+=3){
						// A face is skipped if any of its particles is missing from
						// currentParticleIndex.
						if(parent.particleSystem.currentParticleIndex.containsKey(parent.surfPointsIndex[i])
								&&parent.particleSystem.currentParticleIndex.containsKey(parent.surfPointsIndex[i+1])&&parent.particleSystem.currentParticleIndex.containsKey(parent.surfPointsIndex[i+2]) ){
							Vector3D p1 = new Vector3D(((Particle) parent.particleSystem.currentParticleIndex.get(parent.surfPointsIndex[i])).position);
							Vector3D p2 = new Vector3D(((Particle) parent.particleSystem.currentParticleIndex.get(parent.surfPointsIndex[i+1])).position);
							Vector3D p3 = new Vector3D(((Particle) parent.particleSystem.currentParticleIndex.get(parent.surfPointsIndex[i+2])).position);

							//mesh on different layers
							new IMesh(p1.x,p1.y,p1.z,p2.x,p2.y,p2.z,p3.x,p3.y,p3.z).layer("panel");
						}
					}
				}
				else{
					//only if all the planes are quad
					for(int i =0;i+3<parent.surfPointsIndex.length;i+=4){
						if(parent.particleSystem.currentParticleIndex.containsKey(parent.surfPointsIndex[i])
								&&parent.particleSystem.currentParticleIndex.containsKey(parent.surfPointsIndex[i+1])&&parent.particleSystem.currentParticleIndex.containsKey(parent.surfPointsIndex[i+2]) &&parent.particleSystem.currentParticleIndex.containsKey(parent.surfPointsIndex[i+3]) ){
							Vector3D p1 = new Vector3D(((Particle) parent.particleSystem.currentParticleIndex.get(parent.surfPointsIndex[i])).position);
							Vector3D p2 = new Vector3D(((Particle) parent.particleSystem.currentParticleIndex.get(parent.surfPointsIndex[i+1])).position);
							Vector3D p3 = new Vector3D(((Particle) parent.particleSystem.currentParticleIndex.get(parent.surfPointsIndex[i+2])).position);
							Vector3D p4 = new Vector3D(((Particle) parent.particleSystem.currentParticleIndex.get(parent.surfPointsIndex[i+3])).position);
							//mesh on different layers
							new IMesh(p1.x,p1.y,p1.z,p2.x,p2.y,p2.z,p3.x,p3.y,p3.z,p4.x,p4.y,p4.z).layer("panel");
						}
					}
				}
			}

			IG.save(FileBrowser.savedFile.getPath());
			// endRaw is called after the final save, ending the recording started with beginRaw.
			parent.gui.mainCanvas.endRaw();
			igeoGL = null;
			parent.save3dm = false;
		}
	}

	//write the particle system to *.pdf file
	public static void pdfWrite(MainSketch parent){
		if(parent.recordPdf&FileBrowser.savedFile!=null){

			//write pdf file for current particle system 
			pdf = (PGraphicsPDF) parent.createGraphics(parent.width, parent.height, PApplet.PDF, FileBrowser.savedFile.getPath());				
			// Everything drawn on the main canvas until endRaw is also recorded into the PDF.
			parent.gui.mainCanvas.beginRaw(pdf);

			//draw springs (edges)
			parent.gui.mainCanvas.pushStyle();

			for(int k = 0;k<parent.particleSystem.getNumberOfLinearElements();k++){
				LinearElement s = parent.particleSystem.getLinearElement(k);
				if(s.isOn()){
					PVector p1 = new PVector();
					PVector p2 = new PVector();
					p1 = s.getOneEnd().position().toPVector();
					p2 = s.getTheOtherEnd().position().toPVector();
					// Line width grows with section radius: a radius of 2 gives a stroke of 5.
					parent.gui.mainCanvas.strokeWeight(3+s.getSecRadius());

					//set by type
					if (s.isBeam){
						// Beams and cables use their own colour; bars are grey, actuators purple,
						// and untyped elements black.
						parent.gui.mainCanvas.stroke(s.color);
					}
					else if (s.isBar){ 
						parent.gui.mainCanvas.stroke(120,120,120);
					}
					else if (s.isCable){ 
						parent.gui.mainCanvas.stroke(s.color);
					}
					else if (s.isActuator){ 
						parent.gui.mainCanvas.stroke(139,0,139);
					}
					else{
						parent.gui.mainCanvas.stroke(0,0,0);
					}

					parent.gui.mainCanvas.line(p1.x, p1.y, p1.z, p2.x, p2.y, p2.z);					
				}
			}
			parent.gui.mainCanvas.popStyle();

			//draw particles
			parent.gui.mainCanvas.pushStyle();
			// Particles are drawn as yellow points 10 wide.
			parent.gui.mainCanvas.stroke(255,255,0);
			parent.gui.mainCanvas.strokeWeight(10);

			for(int k = 0;k<parent.particleSystem.getNumberOfParticles();k++){
				Particle p = parent.particleSystem.getParticle(k);				
				parent.gui.mainCanvas.point(p.position.x,p.position.y,p.position.z);
			}
			parent.gui.mainCanvas.popStyle();

			//draw constraints
			parent.draw.constraints(parent.gui.mainCanvas);

			//draw grid
			parent.draw.floorPlane(parent.gui.mainCanvas);

			parent.gui.mainCanvas.endRaw();
			// dispose finishes the PDF file after recording has ended.
			pdf.dispose();
			parent.recordPdf = false;
			// loop() restarts Processing's draw loop.
			parent.loop();
		}
	}

	//write *.jpeg
	public static void jpegWrite(MainSketch parent){
		// This runs only when saveJpeg is set and a target exists. Processing's saveFrame chooses
		// the image format from the file extension.
		if(parent.saveJpeg&FileBrowser.savedFile!=null){

			parent.saveFrame(FileBrowser.savedFile.getPath());
			parent.saveJpeg = false;

		}
	}

	/**
	 * This overload saves to the given name with no flag or target check.
	 */
	public static void jpegWrite(MainSketch parent, String fileName){

			parent.saveFrame(fileName);
	}
	
	//write stress into *.csv file
	public static void csvWrite(MainSketch parent){
		// Writing runs only when writeStressDisp is set, stress logging is off, and a target file
		// exists.
		if(parent.writeStressDisp&!parent.logStressDisp&FileBrowser.savedFile!=null){
			
			// Two empty rows separate the stress block from the displacement block in the output.
			parent.particleSystem.elStressLog.add(""); parent.particleSystem.elStressLog.add("");
			String [] elStress=parent.particleSystem.elStressLog.toArray(new String[parent.particleSystem.elStressLog.size()]);
			String [] nodeDisp=parent.particleSystem.nodeDispLog.toArray(new String[parent.particleSystem.nodeDispLog.size()]);
		
			// Stress rows are written first, then displacement rows, one CSV line each.
			String [] stress_disp=PApplet.concat(elStress,nodeDisp);

			String file = FileBrowser.savedFile.getPath();
			parent.saveStrings(file,stress_disp );

			// Both logs are cleared so the next recording starts empty.
			parent.particleSystem.elStressLog.clear();
			parent.particleSystem.nodeDispLog.clear();
			parent.writeStressDisp = false;
		}
	}
	
	//to get the stress of ParticleSystem
	public static void logElStress(MainSketch parent) {

		// hasFinishedAndStartAgain restarts the timer, so one row pair is logged per timer period.
		if(parent.logStressDisp&&parent.logTimer.hasFinishedAndStartAgain()){		
			BidiMap elementIndex = parent.particleSystem.elementIndex;
			BidiMap currentElementIndex = parent.particleSystem.currentElementIndex;
			BidiMap particleIndex =parent.particleSystem.particleIndex;
			BidiMap currentParticleIndex = parent.particleSystem.currentParticleIndex;

			// Elapsed milliseconds are converted to seconds: 2500 ms becomes "t=2.5".
			float elapse = (System.currentTimeMillis() - parent.logTimer.startTime)*0.001f;
			String temp = "t="+elapse;
			// Ids 0 to size-1 are looked up one by one, so each row has a column per id the index
			// has ever held. Ids absent from currentElementIndex get 0.
			int nElements = elementIndex.size();
			for(int k =0;k<nElements;k++){	
				if(currentElementIndex.containsKey(k)){
					LinearElement s = (LinearElement) currentElementIndex.get(k);
					// Bars, cables and actuators log axial stress, and beams log von Mises stress.
					if(s.isBar|s.isCable|s.isActuator){
						temp +=","+s.computeAxialStress();
					}
					else if(s.isBeam){
						temp +=","+s.computeStressVonMises();
					}

				}
				else{
					// The double 0.0000 is appended as "0.0".
					temp +=","+0.0000;
				}
			}
			parent.particleSystem.elStressLog.add(temp);
			temp = "t="+elapse;
			// Each node adds three columns (dx, dy, dz). With two ids and the second removed, the
			// row reads "t=2.5,dx,dy,dz,0,0,0".
			int nNodes = particleIndex.size();
			for(int k =0;k<nNodes;k++){			
				if(currentParticleIndex.containsKey(k)){
					Particle p = (Particle) currentParticleIndex.get(k);
					Vector3D disp =p.getDisplacement();
					temp +=","+disp.x+","+disp.y+","+disp.z;
				}
				else{
					// A missing particle gets three zero columns, keeping the columns aligned with
					// particle ids.
					temp +=","+0+","+0+","+0;
				}
			}
			parent.particleSystem.nodeDispLog.add(temp);
		}
	}	

}
