package com.bribenor.boweachother;

import android.os.Handler;
import android.view.View;

import java.util.Random;

public class WallGun implements Runnable {

	Arena arena;
	BTMasterArena BTarena;
	Handler handler;
	int[] myXY;
	int DAMAGE, ViewID, fromTeam, TARGET_SIDE, ARROW_TYPE = 2;
	
	public WallGun(Arena arena, int fromTeam, int[] myXY, int damage){
		this.arena = arena;
		handler = new Handler();
		this.DAMAGE = damage;
		this.fromTeam = fromTeam;
		if(fromTeam == 1){
			this.TARGET_SIDE = 2;
		}
		else{
			this.TARGET_SIDE = 1;
		}
		this.myXY = myXY;
	}
	
	public WallGun(BTMasterArena arena, int fromTeam, int[] myXY, int damage){
		this.BTarena = arena;
		handler = new Handler();
		this.DAMAGE = damage;
		this.fromTeam = fromTeam;
		if(fromTeam == 1){
			this.TARGET_SIDE = 2;
		}
		else{
			this.TARGET_SIDE = 1;
		}
		this.myXY = myXY;
	}

	
	public void run() {
		Random random = new Random();
		int variations_count = 2;
		// DAMAGE below 149 allows only variation 0. 149 to 198 allows 0 or 1. 199 and up allows 0,
		// 1 or 2.
		if(this.DAMAGE < 149)
			variations_count = 1;
		else if(this.DAMAGE < 199)
			variations_count = 2;
		else if(this.DAMAGE >= 199)
			variations_count = 3;
		
		int variation = random.nextInt(variations_count);
		
		if(variation == 0){
			int wait=3;
			//this variation fires three aimed arrows after pauses of 3, 2 and 5 seconds
			int time=0;
			do{
				if(arena != null){
					while(arena.GAME_PAUSED){
						//wait in game pause
						try{ Thread.sleep(500);	}
						catch(InterruptedException ex){ex.printStackTrace();}
					}
				}
				try{Thread.sleep(wait*1000);}
				catch(InterruptedException ex){ex.printStackTrace();}
				// The sleep above used the old wait, but time adds the new one. The sleeps run 3,
				// 2, 5 seconds while time grows 2, 7, 10, so exactly three arrows are fired.
				if(wait == 3){
					wait = 2;
				}
				else if(wait == 2){
					wait = 5;
				}
				else{
					wait = 3;
				}
				time += wait;
				
				//set default coordinates
				int[] enemy_coordinates = {-1, -1};
				//get enemy coordinatres
				if(arena != null){
					// Each constructor sets only one of arena or BTarena, so only one of these
					// lookups runs.
					enemy_coordinates = arena.getOpponentXY(fromTeam);
					
				}
				if(BTarena != null){
					enemy_coordinates = BTarena.getOpponentXY(fromTeam);
				}
				//this is aim assist function
				int[] rel_coordinates = aimAssist(enemy_coordinates);
				//fire an arrow toward the aimed point
				if(arena != null){
					new Thread(new Arrow(ARROW_TYPE, arena, -1, fromTeam, myXY[0], myXY[1], 
							myXY[0]+rel_coordinates[0], myXY[1]+rel_coordinates[1], 20, 0, DAMAGE)).start();
				}
				
				if(BTarena != null){
					new Thread(new Arrow(ARROW_TYPE, BTarena, -1, fromTeam, myXY[0], myXY[1], 
							myXY[0]+rel_coordinates[0], myXY[1]+rel_coordinates[1], 20, 0, DAMAGE)).start();
				}
			}while(time< 10);
		}
		else if(variation == 1){
			//fire 25 aimed arrows, one every 0.8 seconds
			int cast_times = 0;
			do{
				if(arena != null){
					while(arena.GAME_PAUSED){
						//wait in game pause
						try{ Thread.sleep(500);	}
						catch(InterruptedException ex){ex.printStackTrace();}
					}
				}
				//wait 0.8 sec between casts
				try{Thread.sleep(800);}
				catch(InterruptedException ex){ex.printStackTrace();}
				
				cast_times++;
				
				//set default coordinates
				int[] enemy_coordinates = {-1, -1};
				//get enemy coordinatres
				if(arena != null){
					enemy_coordinates = arena.getOpponentXY(fromTeam);
					
				}
				if(BTarena != null){
					enemy_coordinates = BTarena.getOpponentXY(fromTeam);
				}
				//this is aim assist function
				int[] rel_coordinates = aimAssist(enemy_coordinates);
				//fire an arrow toward the aimed point
				if(arena != null){
					new Thread(new Arrow(ARROW_TYPE, arena, -1, fromTeam, myXY[0], myXY[1], 
							myXY[0]+rel_coordinates[0], myXY[1]+rel_coordinates[1], 20, 0, DAMAGE)).start();
				}
				
				if(BTarena != null){
					new Thread(new Arrow(ARROW_TYPE, BTarena, -1, fromTeam, myXY[0], myXY[1], 
							myXY[0]+rel_coordinates[0], myXY[1]+rel_coordinates[1], 20, 0, DAMAGE)).start();
				}
			}while(cast_times < 25);
			
		}
		else if(variation == 2){
			//shoot 20 arrows in a sweeping arc toward the opponent's side
			
			//set default coordinates
			int[] enemy_coordinates = {-1, -1};
			//get enemy coordinatres
			if(arena != null){
				enemy_coordinates = arena.getOpponentXY(fromTeam);
				
			}
			if(BTarena != null){
				enemy_coordinates = BTarena.getOpponentXY(fromTeam);
			}
			//starting offset and the x step of the sweep
			int[] offset_coordinates = {0, -150};
			int relation_x = 0;
			
			// The sweep starts on the side away from the opponent and steps 6 toward it per arrow.
			// Y rises 6 per arrow, from -150 to -36 on the 20th.
			if(enemy_coordinates[0] < myXY[0]){
				offset_coordinates[0] = 30;
				relation_x = 6;
			}
			else{
				offset_coordinates[0] = -30;
				relation_x = -6;
			}
			
			int arrows = 20;
			
			for(int i=0; i<arrows; i++){
				//fire an arrow toward the current offset
				if(arena != null){
					// DAMAGE is split across the arrows with integer division. For example, 199/20
					// = 9 per arrow, 180 in total.
					new Thread(new Arrow(ARROW_TYPE, arena, -1, fromTeam, myXY[0], myXY[1], 
							myXY[0]+offset_coordinates[0], myXY[1]+offset_coordinates[1], 20, 0, DAMAGE/arrows)).start();
				}
				
				if(BTarena != null){
					new Thread(new Arrow(ARROW_TYPE, BTarena, -1, fromTeam, myXY[0], myXY[1], 
							myXY[0]+offset_coordinates[0], myXY[1]+offset_coordinates[1], 20, 0, DAMAGE/arrows)).start();
				}
				offset_coordinates[1] += 6;
				
				offset_coordinates[0] += relation_x;
				
				// With 20 arrows the last x offset is ±144, so this clamp only takes effect if
				// arrows is raised.
				if(offset_coordinates[0] >= 150){
					offset_coordinates[0] = 150;
				}
				else if(offset_coordinates[0] <= -150){
					offset_coordinates[0] = -150;
				}
				try{Thread.sleep(200);}
				catch(InterruptedException ex){ex.printStackTrace();}
			}
			
		}
		
		
		// Handler() binds to the Looper of the thread that built this WallGun. That thread must
		// have one, and ManageWallGun runs there rather than on this worker thread.
		handler.post(new Runnable(){

			public void run() {
				if(arena != null)
					arena.ManageWallGun(2, 0, 0);
				if(BTarena != null)
					BTarena.ManageWallGun(2, 0, 0);
			}
			
		});
	}
	
	private int[] aimAssist(int[] enemy_coordinates){
		
		int[] rel_coordinates = {0, 0};
		int relation_y = 0, step, hit;
		
		// Candidates are tried in order: y from 0 down to -150 at x offset ±150, then x shrinks
		// toward 0 with y held at -150.
		if(enemy_coordinates[0] < myXY[0]){
			//start at x offset 150, sweep y down to -150, then shrink the x offset
			step = 150;
			do{
				//check hit
				hit = calculatePathNoWall(enemy_coordinates, myXY[0], myXY[1], myXY[0]+step, myXY[1]+relation_y);
				// A hitting offset is kept as it is.
				if(hit != 0){
					break;
				}
				if(relation_y <= -150){
					// If no offset hits, the loop stops when step reaches 0.
					if(--step <= 0){
						break;
					}
				}
				else{
					relation_y--;
				}
			}
			while(hit == 0);
			
			rel_coordinates[0] = step;
			rel_coordinates[1] = relation_y;
			
		}
		 
		
		else{
			
			//start at x offset -150, sweep y down to -150, then shrink the x offset
			step = -150;
			do{
				//check hit
				hit = calculatePathNoWall(enemy_coordinates, myXY[0], myXY[1], myXY[0]+step, myXY[1]+relation_y);
				// A hitting offset is kept as it is.
				if(hit != 0){
					break;
				}
				if(relation_y <= -150){
					if(++step >= 0){
						break;
					}
				}
				else{
					relation_y--;
				}
				
			}while(hit == 0);
			
			rel_coordinates[0] = step;
			rel_coordinates[1] = relation_y;
		}
		return rel_coordinates;
	}
	
	//simulates the arrow flight, returns 1 if it reaches the opponent and 0 otherwise
	private int calculatePathNoWall(int[] opponentXY, int shotX, int shotY, int targetX, int targetY){
		int result = 0;

		double coordinatesX = shotX;
		double coordinatesY = shotY;

		// This View is only a fallback. It is replaced by the ground of whichever arena is set.
		View wall = new View(MainActivity.context);
		if(arena != null)
			wall = arena.getGround();
		if(BTarena != null)
			wall = BTarena.getGround();

		// Integer division runs before widening to double. A 150 offset gives a step of 20:
		// (0-150)*20/150 = -20. The step points away from the aimed point, so a point up and to
		// the right simulates flight down and to the left.
		double diffX = ((shotX-targetX)*20)/150;
		double diffY = ((shotY-targetY)*20)/150;

		double movementX = 0;
		double movementY = 0;
		
		do{
			if((diffX <= -1 || diffX >= 1)){
				coordinatesX += diffX;
			}
			else{
				movementX = movementX + diffX;
				if(movementX <= -1 || movementX >= 1){
					coordinatesX += movementX;
					movementX=0;
				}
			}
			
			if((diffY <= -1 || diffY >= 1)){
				coordinatesY += diffY;
			}
			else{
				movementY = movementY + diffY;
				if(movementY <= -1 || movementY >= 1){
					coordinatesY += movementY;
					movementY=0;
				}
			}
			
			//check if coordinates are in the range
			if(coordinatesX > opponentXY[0]-30	&& coordinatesX < opponentXY[0]+30
					&& coordinatesY > opponentXY[1]-30	&& coordinatesY < opponentXY[1]+30){
				//this is where you hit
				result = 1;
				break;
			}
			
			//stop once the projectile leaves the map or drops below the ground
			if( (arena != null && (coordinatesX < 0 || coordinatesX > arena.A_WIDTH))	||	//if projectile is outside of map
					(BTarena != null && (coordinatesX < 0 || coordinatesX > BTarena.A_WIDTH))	||
					coordinatesY > wall.getY()){	//if projectile reached the ground
				//this is a missed spot
				result = 0;
				break;
			}
			
		}while(true);
		
		return result;
	}

	

}
