package app.cache.modules

import app.cache.data.UserAgent
import com.google.android.material.R

object NetworkInfoDefinition: Function2<p.a.c.n.a, p.a.c.k.a, UserAgent> {
    override fun invoke(scope: p.a.c.n.a, parameters: p.a.c.k.a): UserAgent {
        // Builds a UserAgent whose context comes from scope; parameters are never read.
        return UserAgent(context= R.style.b(scope))
    }
}
