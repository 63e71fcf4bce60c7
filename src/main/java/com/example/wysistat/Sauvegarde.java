/*
 * Stores lines of text in a file in the app's private storage, named "stock.log" unless the
 * constructor gives another name. WriteStock appends one line, WriteCookie replaces the whole file
 * with its text, ReadStock returns every line, and ReadAndDelete drops matching lines by reading
 * them all and rewriting the rest through WriteCookie. Every method swallows I/O errors, so a
 * failed read yields an empty or partial list and a failed write gives the caller no sign.
 */
package com.example.wysistat;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class Sauvegarde {
	
	/**
	 * Plain file name that Context resolves inside the app's private files directory; the
	 * existence checks and the open calls all use it.
	 */
	String nomFichier;
	
	public Sauvegarde() {
		this.nomFichier = "stock.log";
	}
	
	public Sauvegarde(String nomFichier) {
		this.nomFichier = nomFichier;
	}

	public void WriteCookie(Context context,String donne) {
        FileOutputStream fOut = null;
        OutputStreamWriter osw = null;


        try
        {
            // MODE_PRIVATE truncates the file, so each call replaces the whole content with this one
            // write.
            fOut = context.openFileOutput(nomFichier,Context.MODE_PRIVATE);
            osw = new OutputStreamWriter(fOut);
            osw.write(donne+"\n");
            osw.flush();
        }
        catch (Exception e)
        {

        }
        finally
        {
            try
            {
                osw.close();
                fOut.close();
            }
            catch (IOException ioe)
            {

            }
        }
	}

	public void WriteStock(Context context,String donne) {
		FileOutputStream fOut = null;
		OutputStreamWriter osw = null;	
		try 
		{
			// MODE_APPEND keeps the earlier lines, so each call adds one record at the end of the
			// file.
			fOut = context.openFileOutput(nomFichier,Context.MODE_APPEND);
			osw = new OutputStreamWriter(fOut);
			osw.write(donne+"\n");
			osw.flush();
		}
		catch (Exception e) 
		{

		}
		finally 
		{
			try 
			{
				osw.close();
				fOut.close();
			}
			catch (IOException ioe)
			{
				
			}
		}
	}
	
	public ArrayList<String> ReadStock(Context context) 
	{
		ArrayList<String> contenu = new ArrayList<String>();
		
        File fichier = context.getFileStreamPath(nomFichier);
        
		// A missing file gives an empty list rather than an error, which callers treat as nothing
		// stored.
		if(fichier.exists()) 
		{
			try 
			{
		        FileInputStream fIn = context.openFileInput(nomFichier);
		        InputStreamReader isr = new InputStreamReader(fIn);
		        BufferedReader buffreader = new BufferedReader(isr);
		        
		        String readString = buffreader.readLine ();
		        		        
		        // On remplit le tableau avec chaque ligne du fichier
		        while (readString != null) 
		        {   
		        	contenu.add(readString);
		        	readString = buffreader.readLine (); 
		        }
		        buffreader.close();
			}
			catch (Exception e) 
			{
				
			}
		}
		
		return contenu;
	}
	
	public void ReadAndDelete(Context context,String chaine) 
	{
		String contenu = "";
		
        File fichier = context.getFileStreamPath(nomFichier);
        
		if(fichier.exists()) 
		{
			try 
			{
		        FileInputStream fIn = context.openFileInput(nomFichier);
		        InputStreamReader isr = new InputStreamReader(fIn);
		        BufferedReader buffreader = new BufferedReader(isr);
		        
		        String readString = buffreader.readLine ();
		        		        
		        // On garde toutes les lignes sauf celle à supprimer, puis on réécrit le fichier
		        while (readString != null) 
		        {   
		        		// The comparison ignores case and drops every equal line, so all
		        		// duplicates go in one call; for example, lines "a", "B", "b" with chaine
		        		// "b" leave only "a".
		        		if(!readString.equalsIgnoreCase(chaine))
		        			contenu += readString+"\n";
		        		readString = buffreader.readLine (); 
		        }
		        buffreader.close();
		        
		        // Rewriting through WriteCookie truncates the file, so it ends up holding only the
		        // kept lines; if every line matched, contenu is still empty when it is written.
		        WriteCookie(context, contenu);
			}
			catch (Exception e) 
			{
				
			}
		}
	}
	
}
