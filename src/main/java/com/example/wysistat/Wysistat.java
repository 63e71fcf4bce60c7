/*
 * Builds an analytics hit URL for one account, sends it as an HTTP POST on a background task, and
 * keeps failed hits on disk to retry later. send first calls readCookie to load the visitor state
 * from cookie.txt, then writeCookie to update session and visit counters, save them back and
 * assemble url, and only then starts the request. A failed request appends the URL with its time
 * to stock.log through Sauvegarde. Each successful one calls sendStock, which resends one stored
 * hit, so a run of successes drains the queue one entry at a time. The setters only change fields,
 * which take effect when the next send rebuilds the URL.
 */
package com.example.wysistat;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Wysistat { 

	/**
	 * The "wysistat_url" preference (or its default) followed by the account and "/compteur.php";
	 * writeCookie appends the query parameters to it.
	 */
	String baseUrl="";
	/**
	 * Rebuilt by every writeCookie call and read by send right after, so it always reflects the
	 * latest setter values.
	 */
	String url="";
	String compte="";
	String frame="0";
	String compteurSpecial="0";
	String compteurExtranet="0";
	String page="0";
	String roi="0";
	String profil="0";
	String paraCompte="0";
	int tailleWidth=0;
	int ojd_version=2;
	int cookie=1;
	int deja_cookie=1;
	int version=3;
	/**
	 * idCookie is the session id, replaced after 30 minutes without a hit; id_intCookie is copied
	 * from the first id and then kept across sessions.
	 */
	String idCookie="";
	String id_intCookie="";
	int compteur_jour=0;
	int compteur_mois=0;
	int deja_id=0;
	int vu_diff_jour=0;
	int vu_time_prec=0;
	/**
	 * dateCookie holds the millisecond time of the previous hit and dateVUCookie the start of the
	 * current month's counting, both as decimal strings.
	 */
	String dateCookie="";
	String dateVUCookie="";
	
	Context context;
	Sauvegarde save;
	Sauvegarde saveCookie;
	
	String urlDuSite="http://www.mobile-wysistat.com";
	static final int TIMEOUT = 1000;
	/**
	 * Maximum number of lines kept in stock.log; failed hits beyond it are dropped.
	 */
	int limiteStock = 500;
	
	public void setCompte(String compte) {
		this.compte=compte;
	}
	
	public void setFrame(String frame) {
		this.frame=frame;
	}
	
	public void setCompteurSpecial(String compteurSpecial) {
		this.compteurSpecial=compteurSpecial;
	}
	
	public void setCompteurExtranet(String compteurExtranet) {
		this.compteurExtranet=compteurExtranet;
	}
	
	public void setPage(String page) {
		this.page=page;
	}
	
	public void setROI(String roi) {
		this.roi=roi;
	}
	
	public void setParaCompte(String paraCompte) {
		this.paraCompte=paraCompte;
	}

	/**
	 * The screen width and base URL are read once here, so a later change to the "wysistat_url"
	 * preference needs a new instance.
	 */
	public Wysistat(Context context,String compte) {
		this.compte=compte;
		this.context=context;
		tailleWidth=getSizeScreen();
		baseUrl=PreferenceManager.getDefaultSharedPreferences(context).getString("wysistat_url", "http://dc1wrr.wysistat.com/images/")+compte+"/compteur.php";
		
		save = new Sauvegarde();
		saveCookie = new Sauvegarde("cookie.txt");
	}
	
	public Wysistat(Context context,String compte,String page) {
		this.compte=compte;
		this.page=page;
		this.context=context;
		baseUrl=PreferenceManager.getDefaultSharedPreferences(context).getString("wysistat_url", "http://dc1wrr.wysistat.com/images/")+compte+"/compteur.php";
		tailleWidth=getSizeScreen();
		
		save = new Sauvegarde();
		saveCookie = new Sauvegarde("cookie.txt");
	}
	
	public void send() 
	{
		// A non-numeric counter in the cookie file makes parsing throw, and the hit is then
		// neither sent nor stored.
		try
		{
			readCookie();
			writeCookie();
		}
		catch (Exception e) 
		{
			Log.d("Wysistat", "Erreur initialisiation cookie");
			e.printStackTrace();
			return;
		}
		
		// An empty timestamp marks a fresh hit, so a failure stores it with the current time.
		lanceUrl tache = new lanceUrl(url, "");
		tache.execute();	
	}
	
	/**
	 * Each instance performs one POST; timestampForce carries the stored millisecond time when a
	 * queued hit is replayed, so requeueing it keeps its first time.
	 */
	private class lanceUrl extends AsyncTask<Void, Void, String> 
	{
		String url="";
		String timestampForce="";
		
		public lanceUrl (String url,String timestamp) {
			this.url=url;
			this.timestampForce=timestamp;
		}
		
		@Override
		protected String doInBackground(Void... params) 
		{
			try 
			{ 
				HttpParams httpParameters = new BasicHttpParams();
				// Both connecting and waiting for data are limited to TIMEOUT, one second, after
				// which the hit goes to the queue.
				HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);
				httpParameters.setParameter(CoreProtocolPNames.USER_AGENT, System.getProperty("http.agent"));
				
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				Log.d("Envoie de la requête",url);
				HttpPost httppost = new HttpPost(url);	
				httppost.setHeader("Referer",urlDuSite);
				
				HttpResponse response = httpClient.execute(httppost);
				// The body is read to the end, but only the status code decides the result.
				BufferedReader r = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),"UTF-8"));
				StringBuilder total = new StringBuilder();
				String line;
				while ((line = r.readLine()) != null) 
				{
				    total.append(line);
				}
				
				r.close();
				// Any non-null result counts as success in onPostExecute; null, as for an error
				// status, queues the hit.
				if (response.getStatusLine().getStatusCode() >= 400)
					return null;
				return "1";
			}
			catch (ConnectTimeoutException e) 
				{ 
					Log.d("Timeout Exception: ",e.toString());
					return null;
				}
			catch (SocketTimeoutException e) 
				{ 
					Log.d("Timeout Exception: ",e.toString());
					return null;
				}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute( String retour ) 
		{
			// onPostExecute runs on the main thread, so the file reads and writes below happen
			// there.
			if(retour==null) 
			{
				Log.d("Wysistat : Envoie donnée","FAIL");
				try 
				{
					long unixTime = System.currentTimeMillis();
					
					if(!timestampForce.equalsIgnoreCase(""))
						unixTime = Long.parseLong(timestampForce);
					
					// A replayed hit already carries timestamp= and keeps it; a fresh one gets the
					// time in seconds, e.g. 12345678 ms gives 12345, because the long division
					// truncates before rounding.
					String urlStock = url;
					if(!urlStock.contains("timestamp="))
						urlStock += "&timestamp="+String.valueOf(Math.round((double) (unixTime / 1000)));
					
					// The whole file is read just to count its lines before each append.
					if(save.ReadStock(context).size()<limiteStock)
					{
						// Record format is the millisecond time, ";;;", then the URL; sendStock
						// splits on that separator.
						save.WriteStock(context,String.valueOf(unixTime)+";;;"+urlStock);
						Log.d("Wysistat : sauvegarde",String.valueOf(unixTime)+";;;"+urlStock);
					}
					else
						Log.d("Wysistat : sauvegarde","Limite atteinte");
				} 
				catch (Exception e) 
				{
					
				}
			}
			else 
			{
				Log.d("Wysistat : Envoie donnée","OK");
				sendStock();
			}
		}
	}
	
	/**
	 * Every line examined is deleted before it is checked, so lines older than a week or not in
	 * exactly two parts are discarded and the loop moves on; the first valid line is resent and
	 * the loop stops. If that resend fails, onPostExecute stores it again with its first time, so
	 * a hit expires one week after it first failed.
	 */
	private void sendStock() 
	{
		try
		{
			long myUnixTime = System.currentTimeMillis();
			ArrayList<String> contenu = save.ReadStock(context);
			
			Iterator<String> i = contenu.iterator();
			boolean pasEnvoye = true;
			
			while ( i.hasNext() && pasEnvoye) 
			{
				String maString = i.next();
				String[] infos = maString.split(";;;");
				save.ReadAndDelete(context,maString);
				if(infos.length==2 && myUnixTime - Long.parseLong(infos[0])<DateUtils.WEEK_IN_MILLIS) //7 jours
				{
					lanceUrl tache = new lanceUrl(infos[1],infos[0]);
					tache.execute();
					pasEnvoye=false;
				}
			}			
		}
		catch (Exception e) 
		{
			Log.d("Wysistat", "Erreur sendStock");
			e.printStackTrace();
			return;
		}
	}
	
	private int getSizeScreen() 
	{
		int width=0;
		
		try
		{
			DisplayMetrics displaymetrics = Resources.getSystem().getDisplayMetrics();
			width = displaymetrics.widthPixels;
		}
		catch (Exception e)
		{
			Log.d("Wysistat", "Erreur taille écran");
		}
		
		return width;
	}
	
	/**
	 * Updates the visitor state for one hit, writes it to cookie.txt as
	 * id;jour;mois;now;dateVU;id_int, and builds url from it; without a prior readCookie every
	 * field is empty and the hit counts as a first visit.
	 */
	public void writeCookie()
	{
		
		long unixTime = System.currentTimeMillis();
		String chaine=String.valueOf(unixTime);
		
		if(this.dateVUCookie==null || this.dateVUCookie.equalsIgnoreCase("")) 
		{
			this.dateVUCookie=chaine;
		}
		
		boolean newCookie=false;
		
		// newCookie marks the very first hit, which must not set deja_id.
		if(this.dateCookie==null || this.dateCookie.equalsIgnoreCase("")) 
		{
			this.dateCookie=chaine;
			newCookie=true;
		}
		
		if(this.idCookie==null || this.idCookie.equalsIgnoreCase("")) 
		{
			this.idCookie=String.valueOf(Math.random())+"_"+chaine;
		}
		
		if(this.id_intCookie==null || this.id_intCookie.equalsIgnoreCase("")) 
		{
			this.id_intCookie=this.idCookie;
		}
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(unixTime);
		
		int curMois=cal.get(Calendar.MONTH);
		int curJour=cal.get(Calendar.DAY_OF_MONTH);
		int curAnnee=cal.get(Calendar.YEAR);
		
		int curSec=cal.get(Calendar.SECOND);
		int curMin=cal.get(Calendar.MINUTE);
		
		// Because each write stores the current time in this slot, tsLong is the time of the
		// previous hit, and the 30-minute tests below compare against it.
		long tsLong = Long.parseLong(this.dateCookie);
		
		// Nouvelle session après 30 minutes
		if(unixTime > tsLong+1800000)
		{
			this.idCookie=String.valueOf(Math.random())+"_"+chaine;
		}
		
		Calendar dateCook = Calendar.getInstance();
		dateCook.setTimeInMillis(tsLong);
		
		int moisCookie=dateCook.get(Calendar.MONTH);
		int jourCookie=dateCook.get(Calendar.DAY_OF_MONTH);
		int anneeCookie=dateCook.get(Calendar.YEAR);
		
		// A cookie of an earlier year goes to the new month branch below.
		if(curAnnee>=anneeCookie)
		{
			// Example: the previous hit at 10:00 on the 3rd and this one at 11:00 on the 4th of
			// the same month exceed 1800000 ms, so compteur_mois rises by one and compteur_jour
			// restarts at 1. When the current year is before the cookie's year, nothing in this
			// block runs.
			if(curAnnee==anneeCookie && curMois==moisCookie) 
			{
					if(unixTime > tsLong+1800000)
					{
						this.compteur_mois++;
						if(curJour==jourCookie)
							this.compteur_jour++;
						else 
							this.compteur_jour=1;
					}
					else if(!newCookie)
					{
						// A hit within 30 minutes of the previous one, in the same month, is a
						// repeat within the session and only sets deja_id.
						this.deja_id=1;
					}
			}
			else
			{
				// A new month or year restarts both counters and the start date used for vu_diff_jour.
				this.compteur_mois=1;
				this.compteur_jour=1;
				this.dateVUCookie=chaine;
			}
		}	

		// Counters still at 0 are raised to 1 so the first hit counts once.
		if(compteur_jour==0) compteur_jour=1;
		if(compteur_mois==0) compteur_mois=1;
		
		long dateDiff = Long.parseLong(chaine) - Long.parseLong(dateVUCookie);
		// Integer division runs before the rounding, so 129600000 ms, a day and a half, gives 1.
		long dateDiffJour = Math.round( (double) (dateDiff/DateUtils.DAY_IN_MILLIS));
		if(dateDiffJour<0) dateDiffJour=0;
		
		String chaineCookie="";
		chaineCookie+=this.idCookie;
		chaineCookie+=";"+compteur_jour;
		chaineCookie+=";"+compteur_mois;
		chaineCookie+=";"+chaine;
		chaineCookie+=";"+dateVUCookie;
		chaineCookie+=";"+id_intCookie;
		
		saveCookie.WriteCookie(context, chaineCookie);
		
		// Encoded copies: the fields keep their plain values, so each send encodes them once.
		String page=this.page, compteurSpecial=this.compteurSpecial, compteurExtranet=this.compteurExtranet,
				profil=this.profil, paraCompte=this.paraCompte, frame=this.frame, roi=this.roi;
		try 
		{
			page=URLEncoder.encode(page,"UTF-8");
			compteurSpecial=URLEncoder.encode(compteurSpecial,"UTF-8");
			compteurExtranet=URLEncoder.encode(compteurExtranet,"UTF-8");
			profil=URLEncoder.encode(profil,"UTF-8");
			paraCompte=URLEncoder.encode(paraCompte,"UTF-8");
			frame=URLEncoder.encode(frame,"UTF-8");
			roi=URLEncoder.encode(roi,"UTF-8");
		}
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
				
		url=baseUrl;
		url+="?nom="+compte;
		// tps joins the digits as text, not as a sum: second 5 and minute 42 give "542".
		url+="&tps="+curSec+curMin;
		url+="&ecran="+tailleWidth;
		
		url+="&origine=";
		url+="&origine_force=";
		
		url+="&frame="+frame;
		url+="&ParaWysistat="+compteurSpecial;
		url+="&CompteurExtranet="+compteurExtranet;
		url+="&ParaPage="+page;
		url+="&ParaProfiling="+profil;
		url+="&ParaCompte="+paraCompte;
		url+="&ParaRoi="+roi;

		url+="&ojd_version="+ojd_version;
		url+="&cookie="+cookie;
		url+="&deja_cookie="+deja_cookie;
		
		url+="&version="+version;
		url+="&id="+idCookie;
		url+="&id_int="+id_intCookie;
		
		url+="&compteur_mois="+compteur_mois;
		url+="&compteur_jour="+compteur_jour;
		url+="&deja_id="+deja_id;
		
		url+="&vu_diff_jour="+dateDiffJour;
		// vu_time_prec carries the raw millisecond start time, while vu_diff_jour carries the
		// whole days since it.
		url+="&vu_time_prec="+dateVUCookie;
		
		url+="&page_js="+urlDuSite;

	}

	/**
	 * Only the first line counts. A 5-field line puts its first field into id_intCookie and leaves
	 * idCookie empty, so writeCookie makes a new session id; a 6-field line restores both ids, and
	 * any other count leaves the defaults as for a first visit.
	 */
	private void readCookie()
	{
		ArrayList<String> contenu = saveCookie.ReadStock(context);
		
		Iterator<String> itr = contenu.iterator();
		
        if(itr.hasNext())
        {
        		String chaine = itr.next();
        		String[] infos = chaine.split(";");
        		if(infos.length==5)
        		{
        			deja_cookie=1;
        			id_intCookie=infos[0];
        			compteur_jour=Integer.parseInt(infos[1]);
        			compteur_mois=Integer.parseInt(infos[2]);
        			dateCookie=infos[3];
        			dateVUCookie=infos[4];
        		} 
        		if(infos.length==6)
        		{
        			deja_cookie=1;
        			id_intCookie=infos[5];
        			compteur_jour=Integer.parseInt(infos[1]);
        			compteur_mois=Integer.parseInt(infos[2]);
        			dateCookie=infos[3];
        			dateVUCookie=infos[4];
        			idCookie=infos[0];
        		}
	     }
	}

}
