package org.galnelia.ipignoli.droidcruise.position;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.galnelia.ipignoli.droidcruise.routes.Route;

/**
 * Location history with the newest entry last, plus a window of recent speed samples in km/h.
 */
public class CurrentPosition {
	/**
	 * Path length in km kept behind the newest fix when no route is selected.
	 */
	public static final int MAX_LOCATION_KEEP_KM = 50;
	// TODO: il tempo migliore dipende dallo stato di accelerazione...
	private static final int STALE_SPEED_MSEC = 2900;

    /**
     * Samples to average per 10 km/h band of the newest speed: 45 km/h gives index 4 and 2
     * samples; 110 km/h and up gives 6. The last entry must be the largest, since it sizes the
     * buffer.
     */
    private static final int SPEED_REF[] ={ 1, 1, 1, 1, 2, 2, 2, 3, 3, 4, 5, 6, };

	private List<MyLocation> locations;
	private double speedRef[];
	
	public CurrentPosition() {
		locations = new LinkedList<MyLocation>();
		// Starts zeroed, so the first averages are pulled towards 0.
		speedRef = new double[SPEED_REF[SPEED_REF.length-1]];
	}	
	public synchronized boolean setPosition(MyLocation location) {
		return locations.add(location);
	}
	public synchronized MyLocation getLastPosition() {
		return (locations.size() == 0) ? null : locations.get(locations.size() - 1);
	}
	/**
	 * If no fix arrived for 2.9 s, re-adds the last place stamped now. The zero distance then
	 * yields speed 0, so the speed drops when fixes stop.
	 */
	public synchronized void updateLastPosition() {
		if (locations.size() != 0) {
			MyLocation lastInserted = locations.get(locations.size() - 1);
			if (lastInserted.getTime() < System.currentTimeMillis() - STALE_SPEED_MSEC)
				setPosition(lastInserted.duplicate());
		}
	}
	/**
	 * Each call pushes a sample, so the window moves per call, not per fix. Returns km/h.
	 */
	public synchronized double getCurrentSpeed() {
		double speed = 0;
		if (locations.size() > 1) {
			MyLocation last = locations.get(locations.size() - 1);
			MyLocation previous = locations.get(locations.size() - 2);
			double distance = previous.distanceTo(last);
			// se stiamo fermi la velocità è nulla
			if (distance == 0)
				addSpeedRef(0);
			// se la velocità direttamente proposta dal gps è zero
			// allora va calcolata da due posizioni consecutive
			else if (last.getSpeed() == 0)
				addSpeedRef(distance * 3600 / (last.getTime() - previous.getTime()));
			// altrimenti si usa la velocità del gps convertita da m/s a km/h
			else
				addSpeedRef(last.getSpeed() * 3600f / 1000);

			speed = getWeightedAverage(speedRef);
		}
		return speed;
	}
	
	/**
	 * Walks from newest to oldest. Beyond 50 km of path it drops older entries, but only when no
	 * route is selected. The average uses only entries on the newest entry's route.
	 */
	public synchronized double getAverageSpeed() {
		if (locations.size() > 1) {
			double distanceTot = 0, distanceSpeed = 0;
			MyLocation previousTot = null, previousSpeed = null;
			Route lastRoute = locations.get(locations.size() - 1).getRoute();
			// TODO: create an Iterable class to support the operations necessary here (eg traverse and remove)
			// TODO: temporary solution: currently locations is a LinkedList...
			ListIterator<MyLocation> it = locations.listIterator(locations.size());
			while (it.hasPrevious()) {
				MyLocation curr = it.previous();
				if (previousTot != null)
					distanceTot += previousTot.distanceTo(curr);
				previousTot = curr;
				// riduco la lista delle posizioni, in modo da avere sempre una
				// storia ragionevole
				if (distanceTot > CurrentPosition.MAX_LOCATION_KEEP_KM * 1000 && lastRoute == null)
					it.remove();
				// per il calcolo della velocità media vanno escluse tutte le
				// posizioni che non appartengono alla route attuale
				else if (lastRoute == null || lastRoute.equals(curr.getRoute())) {
					if (previousSpeed != null)
						distanceSpeed += previousSpeed.distanceTo(curr);
					previousSpeed = curr;
				}
			}
			// m * 3600 / ms gives km/h: 5000 m over 300000 ms is 60 km/h. With a single counted
			// entry t is 0 and the result is 0.
			long t = previousSpeed == null ? 0 : locations.get(locations.size() - 1).getTime() - previousSpeed.getTime();
			return t == 0 ? 0 : (distanceSpeed * 3600 / t);
		}
		else
			return 0;
	}
	/**
	 * Shifts left and drops the oldest value; the newest is always last.
	 */
	private void addSpeedRef(double speed) {
		for (int i = 0 ; i < speedRef.length - 1 ; i++)
			speedRef[i] = speedRef[i + 1];
		speedRef[speedRef.length - 1] = speed;
	}

	// media pesata delle ultime velocità; il numero di campioni dipende dalla velocità attuale
	private double getWeightedAverage(double[] speedRef) {

		double speed = 0;
		int slots = SPEED_REF[(int) Math.min(speedRef[speedRef.length - 1] / 10, SPEED_REF.length - 1)];
		int i, index;
		double tot = 0;
		for (i = 0 ; i < slots ; i++) {
			// Integer division gives 0 except for i = slots - 1, so the oldest sample in the
			// window weighs 2 and the rest 1. With newest 75, then 70 and 65: (75 + 70 + 130) / 4
			// = 68.75.
			index = (slots == 1) ? 0 : i / (slots - 1);
			index++;
			speed += speedRef[speedRef.length - 1 - i] * index;
			tot += index;
		}
		return speed / tot;
	}
}
