/*
 * Reads a binary index that lists named frame sequences, each frame's source rectangle and the
 * image file it comes from, and builds one ImageSequence per label in a per-instance table. Every
 * instance joins a static registry when constructed, so findImageGlobal can reuse an image already
 * resident in any set before a file is read again. Image files are fetched through getImageSet, a
 * one-entry static cache keyed by name, either during parsing when load_images is set or later
 * through loadImage(sequence, index). For font indexes the parser appends each frame's character
 * code to the static sCharacters, which a font must read before the next set is constructed and
 * resets it.
 */
package com.elvalia.lib.gfx;

import com.elvalia.platform.graphics.fgolImage;
import com.elvalia.platform.system.Host;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ImageSet {

	private static	fgolImage	imagesetimage				= null;
	private static	Vector 		vecImagesets				= new Vector();
	private static 	String		imagesetname;
	public static 	String 		sCharacters;
	public 			byte 		flags;
	public static final byte cFlagIsAFont             		= 1;
	public static final byte cFlagContainsOffsets     		= 2;		// bit flag describing what data is contained per frame
	public static final byte cFlagContainsSlicedImages      = 4;

	public static final byte cRecordFlagXCropped            = 1;
	public static final byte cRecordFlagYCropped            = 2;
	public static final byte cRecordFlagSliceIndex			= 4;

	/**
	 * Maps label to ImageSequence; a label read twice keeps only the later sequence.
	 */
	private Hashtable		hashImageSeqCache = new Hashtable();

	private String[]		source_is_anim = null;
	public static int 		totalVideoMemoryUsed = 0;

	/**
	 * Registers itself before parsing, so a missing .idx resource still leaves an empty set in the
	 * registry; sCharacters is cleared for every new set, font or not.
	 */
	public ImageSet(String FileName, boolean load_images) {
		sCharacters = "";

		InputStream inputstream = Host.openResourceAsStream(FileName + ".idx");

		vecImagesets.addElement(this);

		if (inputstream != null) 
			loadImageSetBinary(FileName, inputstream, load_images);

		Host.gc();
	}

	private void loadImageSetBinary(String FileName, InputStream inputstream, boolean load) {
		DataInputStream reader = new DataInputStream(inputstream);

		// FileName needs a '.' after its first character: the set name is the text between the
		// first character and that dot, and without a dot substring throws, which the IOException
		// handler does not catch.
		int dstart = FileName.indexOf(".");
		String nameImageSet = FileName.substring(1, dstart);

		try {
			// Header: a skipped short, the set-level flags byte, the file count and the sequence
			// count.
			reader.readShort();            
			flags = reader.readByte();

			int files;
			int index;
			int numSequences;
			int numImages;

			files = (int) reader.readShort();
			numSequences = reader.readShort();
			index = 0;
			// index advances once per sequence read
			while (index < numSequences) {
				numImages = reader.readShort();

				String labelName = reader.readUTF();

				ImageSequence sequence = (ImageSequence) hashImageSeqCache.get(labelName);
				ImageSequence newSequence = new ImageSequence();
				hashImageSeqCache.put(labelName, newSequence);

				newSequence.setup(flags, numImages, files);

				for (int y = 0; y < numImages; y++) {
					byte flags_used = reader.readByte();
					short filename_index = reader.readByte();
					short character = -1;
					String texName = null;
					// The file index is zero-padded to two digits, so index 3 gives name_03.png
					// and index 12 gives name_12.png.
					if(filename_index > 9) {
						texName = nameImageSet + "_" + filename_index + ".png";				
					}

					else {
						texName = nameImageSet + "_0" + filename_index + ".png";				
					}

					newSequence.addImageIfNew(texName);


					// Frame y records which of the sequence's image slots holds its texture.
					if(newSequence.imageIndex != null)
						newSequence.imageIndex[y] = (byte)newSequence.getImageIndex(texName);

					int tx = 0;
					int ty = 0;
					int tw = 0;
					int th = 0;

					// Sliced frames store only a byte width and height followed by three shorts
					// that are skipped; other frames store x, y, width and height as shorts.
					if((flags_used & cFlagContainsSlicedImages) != 0) {
						tw = reader.readByte();
						th = reader.readByte();
						for (int z = 0; z < 3; z++) reader.readShort();
					} else {
						tx = reader.readShort();
						ty = reader.readShort();
						tw = reader.readShort();
						th = reader.readShort();
					}

					int cx = 0;
					int cy = 0;
					int cw = 0;
					int ch = 0;
					// Crop values are read only when the frame's own bits ask for them and stay
					// zero otherwise.
					if((flags_used & cRecordFlagXCropped) != 0) {
						cx = reader.readShort();
						cw = reader.readShort();
					}

					if((flags_used & cRecordFlagYCropped) != 0) {
						cy = reader.readShort();
						ch = reader.readShort();
					}
					// The character code follows the crop data, so this read has to stay after the
					// crop reads to keep the stream aligned.
					if((flags & cFlagIsAFont) != 0) {
						character = reader.readShort();
					}

					newSequence.setRect(y, tx, ty, tw, th, cx, cy, cw, ch);

					if(load)
						loadImage(newSequence, y);

					if((flags & cFlagIsAFont) != 0) {
						sCharacters += (char)character;
					}
				}
				index++;
			}

			// A second table, present only when the set-level sliced bit is set, holds plain
			// rectangles; its sequences use no flags and a single file.
			if((flags & ImageSet.cFlagContainsSlicedImages) != 0) {
				numSequences = reader.readShort();
				index = 0;
				while (index < numSequences) {
					numImages = reader.readShort();

					String labelName = reader.readUTF();

					ImageSequence sequence = (ImageSequence) hashImageSeqCache.get(labelName);				
					ImageSequence newSequence = new ImageSequence();

					hashImageSeqCache.put(labelName, newSequence);

					newSequence.setup((byte) 0, numImages, 1);

					for (int y = 0; y < numImages; y++) {
						int tx = reader.readShort();
						int ty = reader.readShort();
						int tw = reader.readShort();
						int th = reader.readShort();

						newSequence.setRect(y, tx, ty, tw, th, 0, 0, 0, 0);
					}               
					index++;
				}
			}
			reader.close();
		} catch (IOException e) {
			try { reader.close(); } catch (IOException e2) { }
		}
	}

	/**
	 * Only leaves the global lookup; loaded images and the sequence table are kept.
	 */
	public void destruct() {
		vecImagesets.removeElement(this);
	}

	public int getNumFrames(String anim_name) {
		ImageSequence sequence = (ImageSequence) hashImageSeqCache.get(anim_name);
		// -1 marks an unknown sequence name.
		return ((sequence == null) ? -1 : sequence.numFrames);
	}

	public static fgolImage loadImage(String filename) {
		// A copy already resident in any registered set is returned without creating a new image;
		// gc runs first when a file does have to be created.
		fgolImage loadMe = findImageGlobal(filename);

		if (loadMe == null) {
			Host.gc();
			loadMe = fgolImage.createImage(filename);
		}

		return (loadMe);
	}

	public ImageSequence getImageSequence(String sequence_name) {
		return (ImageSequence) hashImageSeqCache.get(sequence_name);
	}

	public static fgolImage makeImage(String imagename, ClipRect area) {
		fgolImage newImage = null;

		fgolImage fromImage = getImageSet(imagename);

		if (fromImage != null) {
			// The requested area is clamped to the source bounds: x0 10 and w 50 on a
			// 40-pixel-wide image gives width 30.
			int w = area.x0 + area.w < fromImage.getWidth() ? area.x0 + area.w : fromImage.getWidth();
			int h = area.y0 + area.h < fromImage.getHeight() ? area.y0 + area.h : fromImage.getHeight();

			w -= area.x0;
			h -= area.y0;

			newImage = fgolImage.createImage(fromImage, area.x0, area.y0, w, h, 0);
		}

		return (newImage);
	}

	/**
	 * Returns the text between the first '/' and the next '_', so "set/walk_01.png" gives "walk";
	 * a missing '_' is caught and yields null.
	 */
	private String getSequenceName(String resource) {
		String name = null;

		try {
			int start = resource.indexOf('/');
			int end = resource.indexOf('_', start);
			name = new String(resource.substring(start + 1, end));
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return (name);
	}

	/**
	 * Returns the text before the first '/'; without one substring throws.
	 */
	private String getImageSetName(String resource) {
		int start = 0, end = resource.indexOf('/', start);

		return (new String(resource.substring(start, end)));
	}

	public static fgolImage getImageSet(String resource) {
		// Only the most recently requested image is held here; asking for another name drops the
		// reference and loads the new one, which findImageGlobal may serve from a resident frame.
		if ((imagesetimage == null) || (imagesetname.compareTo(resource) != 0)) {
			imagesetimage = null;
			imagesetimage = loadImage("/" + resource);
			imagesetname = resource;
		}
		return imagesetimage;
	}

	public static void loadImage(ImageSequence sequence, int index) {
		String filename = null;
		int image_index = 0;

		// Frames without an image index all use slot 0; a slot already filled is not loaded again.
		if (sequence.imageIndex != null)
			image_index = sequence.imageIndex[index];

		if (sequence.imageFrame[image_index] == null) {
			filename = (String) sequence.vecImageFilenames.elementAt(image_index);
			sequence.imageFrame[image_index] = getImageSet(filename);
		}
	}

	public void unloadImages() {
		Enumeration elements = hashImageSeqCache.elements();

		while (elements.hasMoreElements()) {
			ImageSequence cached = (ImageSequence) elements.nextElement();
			cached.unload();
		}
	}

	public void reloadImages() {
		Enumeration elements = hashImageSeqCache.elements();

		while (elements.hasMoreElements()) {
			ImageSequence cached = (ImageSequence) elements.nextElement();
			cached.reload();
		}
	}

	public static fgolImage findImageGlobal(String ImageName) {
		fgolImage found = null;

		for (int i = 0; i < vecImagesets.size(); i++) {
			found = ((ImageSet)vecImagesets.elementAt(i)).findImage(ImageName);
			if (found != null)
				return(found);
		}
		
		return (null);
	}

	public fgolImage findImage(String ImageName) {
			
		Enumeration elements = hashImageSeqCache.elements();		

		while (elements.hasMoreElements()) {
			ImageSequence cached = (ImageSequence)elements.nextElement();
		    for (int i = 0; i < cached.vecImageFilenames.size(); i++) {			
		    	String str = (String)cached.vecImageFilenames.elementAt(i);			    	
				// Stored filenames lack the leading '/', so the comparison adds it; the frame
				// array is read in step with the filename list.
				if (cached.imageFrame[i] != null && ImageName.equals("/" + str)) {
					return(cached.imageFrame[i]);
				}
		    }
		}	    
				
		return (null);
	}

	public void printResidentImages() {

		Enumeration seqs = hashImageSeqCache.elements();
		Hashtable hashNames = new Hashtable();

		// keyed by image so that each resident image is counted once
		while(seqs.hasMoreElements()) {
			ImageSequence seq = (ImageSequence)seqs.nextElement();
			for(int i = 0; i < seq.vecImageFilenames.size(); i++) {
				if(seq.imageFrame[i] != null) {
					hashNames.put(seq.imageFrame[i], seq.vecImageFilenames.elementAt(i));
				}
			}
		}
		seqs = hashNames.elements();
		Enumeration seqskey = hashNames.keys();
		while(seqs.hasMoreElements()) {
			String s = (String)seqs.nextElement();

			fgolImage g = (fgolImage)seqskey.nextElement();

			// Adds to the static total, which printResidentImagesGlobal resets before visiting
			// each registered set.
			int bytes_used = g.vramFootprint;
			totalVideoMemoryUsed += bytes_used;

			int kb_used = bytes_used / 1024;

		}

	}

	public static void printResidentImagesGlobal() {
		totalVideoMemoryUsed = 0;

		for(int i = 0; i < vecImagesets.size(); i++) {
			ImageSet is = (ImageSet)vecImagesets.elementAt(i);
			is.printResidentImages();
		}
		int kb_used = totalVideoMemoryUsed / 1024;

	}

	
}
