/*
 * Reads a tagged binary model from an Android raw resource into ModelData and turns it into a
 * renderable with filled vertex, UV, normal and index buffers. readModel scans one-byte tags, each
 * followed by a block with a two-byte big-endian length, using readFloats, readChars and
 * readString; buildDrawable copies the arrays into the renderable's buffers and either loads a
 * texture or sets none.
 */
package tordania.model;

import android.content.res.Resources;

import tordania.core.GameContext;
import tordania.render.BaseRenderable;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ModelLoader {
	private final String vertexTag = "v";
	private final String faceTag = "f";
	private final String uvTag = "u";
	private final String normalTag = "n";
	private final String materialTag = "m";
	private final String keyTag = "k";
	private final String pointTag = "p";
	
	public static BaseRenderable buildDrawable(ModelData model, boolean flipVertically){
		BaseRenderable ret = new BaseRenderable();
		ret.getState().setData(model.getVertices(), model.getTexCoords(), model.getNormals(), model.getIndices());
		// The draw count equals the number of indices read.
		ret.getMaterial().setIndexCount(model.getIndices().length);
		ret.getState().allocateBuffers(ret.getMaterial());
		// Each array is copied into its buffer, which is then rewound so reading starts at element
		// 0.
		ret.getState().vertices.buffer.put(model.getVertices());
		ret.getState().vertices.buffer.rewind();		
		ret.getState().texCoords.buffer.put(model.getTexCoords());
		ret.getState().texCoords.buffer.position(0);
		ret.getState().indices.buffer.put(model.getIndices());
		ret.getState().indices.buffer.position(0);
		ret.getState().normals.buffer.put(model.getNormals());
		ret.getState().normals.buffer.rewind();
		ret.getMaterial().setName(model.getName());
		
		if (flipVertically) {
			String path = "";
			// Drops the extension: 'stone.png' gives 'stone'; with no dot the whole path is used.
			int index = model.getTexturePath().lastIndexOf(".");
			if (index >= 0) {
				path += model.getTexturePath().substring(0, index);
			} else {
				path += model.getTexturePath();
			}
			ret.getMaterial().loadTextureByName(path);
		} else {
			// Without the flag no texture is loaded; the id is set to -1.
			ret.getMaterial().setTexture(-1);
		}		
		return ret;
	}
	
	public static BaseRenderable loadDrawable(String address){
		BaseRenderable ret = buildDrawable(readModel(address, true), true);
		return ret;
	}
	
	public static BaseRenderable loadDrawable(String address, boolean wrapTexturesCoordinates){
		// Texture coordinates are always wrapped here; the flag only decides, through
		// buildDrawable, whether a texture is loaded.
		BaseRenderable ret = buildDrawable(readModel(address, true), wrapTexturesCoordinates);
		return ret;
	}

	private static float[] readFloats(InputStream inputStream)
			throws IOException {
		// The count is a signed 16-bit value, so a block holds at most 32767 floats; a header of
		// 00 03 means 12 data bytes follow.
		byte[] header = new byte[2];
		inputStream.read(header);
		short readed = ByteReader.toShort(header);
		
		byte[] blockData = new byte[readed * 4];
		inputStream.read(blockData);

		float[] ret = new float[readed];
		for (int i = 0; i < ret.length; i++) {
			// Each float is four big-endian bytes reassembled into IEEE 754 bits.
			ret[i] = Float.intBitsToFloat(
							((blockData[i * 4 + 0] & 0xFF) << 24) |
							((blockData[i * 4 + 1] & 0xFF) << 16) | 
							((blockData[i * 4 + 2] & 0xFF) << 8) |
							((blockData[i * 4 + 3] & 0xFF) << 0)
						 );
		}

		return ret;
	}

	public static BaseRenderable loadDrawableNoFlip(String address) {
		BaseRenderable ret = buildDrawable(readModel(address, true), false);
		return ret;
	}

	public static ModelData readModel(String address, boolean wrapTexCoords) {
		String resAddress = "com.fenix.legacy:raw/" + address;
		Resources r = GameContext.getResources();
		// The full package-qualified name lets getIdentifier resolve it with null type and package
		// arguments.
		int resID = r.getIdentifier(resAddress, null, null);
		InputStream stream = r.openRawResource(resID);

		ModelData ret = new ModelData();
		ret.wrapTexCoords = wrapTexCoords;
		
		try {
			// Bytes matching no tag are skipped one at a time.
			while (stream.available() > 0) {
				byte[] buffer = new byte[1];
				
				stream.read(buffer);

				String str = new String(buffer);

				// VERTICES
				if (str.equals("v")) {
					ret.setVertices(readFloats(stream));
					continue;
				}

				// NORMALS
				if (str.equals("n")) {
					ret.setNormals(readFloats(stream));
					continue;
				}

				// TEXCOORDS
				if (str.equals("u")) {
					ret.setTexCoords(readFloats(stream));
					continue;
				}

				// INDICES
				if (str.equals("f")) {
					ret.setIndices(readChars(stream));
					continue;
				}

				// MATERIAL
				if (str.equals("m")) {
					ret.setMaterial(readString(stream));
					continue;
				}

				// TEXTURE PATH
				if (str.equals("p")) {
					ret.setTexturePath(readString(stream));
					continue;
				}
				
				// KEY COLORS
				if (str.equals("k")) {
					ret.setColors(readFloats(stream));
					continue;
				}
			}
		} catch (Exception e) {
			// Any exception ends parsing; the partially filled model is still returned.
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					Logger.getLogger(ModelLoader.class.getName()).log(
							Level.SEVERE, null, e);
				}
			}
		}

		// Set after parsing, so the name is the resource address even when parsing stops early.
		ret.setName(resAddress);

		return ret;
	}

	private static char[] readChars(InputStream inputStream) throws IOException {
		byte[] header = new byte[2];
		inputStream.read(header);
		short readed = ByteReader.toShort(header);

		byte[] blockData = new byte[readed * 2];
		inputStream.read(blockData);

		char[] ret = new char[readed];
		for (int i = 0; i < ret.length; i++) {
			// Two big-endian bytes per index: 01 02 gives 258.
			ret[i] = (char) (((blockData[(i << 1) + 0] & 0xFF) << 8) + (blockData[(i << 1) + 1] & 0xFF));
		}

		return ret;
	}

	private static String readString(InputStream stream) throws IOException {
		byte[] header = new byte[2];
		stream.read(header);
		short readed = ByteReader.toShort(header);

		byte[] blockData = new byte[readed];
		stream.read(blockData);

		// Decoded with the platform default charset.
		String ret = new String(blockData);
		return ret;
	}
}
