package f.a

internal abstract class a1<out J : x0>(
    @JvmField val d: J
) : r(), h0, s0 {
    override fun d(): Boolean = true
    override fun g(): f1? = null

    override fun b() {
        val jobSupport = d as b1
        // Detach this node from the job state, or notify when the state is no longer a single node
        do {
            val state = jobSupport.q()
            if (state !is a1<*>) {
                // A state with a non-null g() is handed to l().
                if (state is s0 && state.g() != null) l()
                return
            }
        } while (state === this && !b1.a_4.compareAndSet(jobSupport, state, c1.g))
    }
}
